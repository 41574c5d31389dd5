/*
 * A Hilt module that supplies one app-wide StoreApi, built from the injected Retrofit, for
 * StoreRepository's constructor.
 */
package sa.pellario.store.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit
import sa.pellario.store.data.StoreApi

@Module
@InstallIn(SingletonComponent::class)
object StoreModule {
    @Provides
    @Singleton
    fun provideStoreApi(retrofit: Retrofit): StoreApi = retrofit.create(StoreApi::class.java)
}
