/*
 * Gives Hilt one app-wide DeepLinkApi and one OrdersApi. Both are created by the single injected
 * Retrofit instance, so they share its configuration.
 */
package w8

import com.norlaria.nanamarket.order.OrdersApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object DeepLinkModule {
    @Provides
    @Singleton
    fun provideDeepLinkApi(retrofit: Retrofit): DeepLinkApi = retrofit.create(DeepLinkApi::class.java)

    @Provides
    @Singleton
    fun provideOrdersApi(retrofit: Retrofit): OrdersApi = retrofit.create(OrdersApi::class.java)
}
