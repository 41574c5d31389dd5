/*
 * Gives Hilt one HomeApi for the whole app, created by the shared Retrofit instance from the
 * interface's annotated calls.
 */
package sa.pellario.home.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit
import sa.pellario.home.data.HomeApi

@Module
@InstallIn(SingletonComponent::class)
object HomeModule {
    @Provides
    @Singleton
    fun provideHomeApi(retrofit: Retrofit): HomeApi = retrofit.create(HomeApi::class.java)
}
