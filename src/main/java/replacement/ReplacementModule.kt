/*
 * Builds ReplacementApi from the app's Retrofit for Hilt.
 */
package replacement

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object ReplacementModule {
    /**
     * A singleton, so every injection shares one proxy.
     */
    @Provides
    @Singleton
    fun provideReplacementApi(retrofit: Retrofit): ReplacementApi = retrofit.create(ReplacementApi::class.java)
}
