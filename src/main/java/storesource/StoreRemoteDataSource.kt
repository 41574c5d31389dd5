package storesource

import android.content.Context
import com.norlaria.nanamarket.store.model.Store
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storemapping.GsonSource
import w8.DeepLinkApi

/** A store as the backend holds it (the store link's look-up); answers are read with the app's Retrofit Gson. */
class StoreRemoteDataSource(gsonSource: GsonSource, private val context: Context) {
    suspend fun fetchStore(storeId: String?): Store = withContext(Dispatchers.IO) {
        NetworkModule.provideRetrofit(context, GetStagingBaseUrlUseCase()).create(DeepLinkApi::class.java)
            .getStore(storeId, null, null).execute().body()?.store ?: throw IllegalStateException("No store $storeId")
    }
}
