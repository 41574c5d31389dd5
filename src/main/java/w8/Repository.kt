/*
 * Wraps each DeepLinkApi call in an RxJava Single that runs the call synchronously on
 * subscription, and keeps the store and address a link chose. No scheduler is set here, so the
 * request runs on the subscribing thread, and subscribers need a background scheduler to keep the
 * network off the main thread.
 */
package w8

import androidx.collection.ArrayMap
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.store.model.Store
import errors.toAppError
import io.reactivex.Single
import javax.inject.Inject
import orders.OrderUtils
import retrofit2.Call
import retrofit2.HttpException
import storage.StoreDatabase
import y8.BrandResult
import y8.StoreListResult
import y8.StoreResult
import y8.StoresResult

/** Loads what a deep link points at, and keeps the store and address it was opened with. */
class Repository @Inject constructor(private val api: DeepLinkApi) {

    /**
     * The link's params are also stored on the result, so later steps can read the original query.
     */
    fun getMarket(params: ArrayMap<String, String>): Single<StoreResult> =
        single { api.getMarket(params) }.map { it.params = params; it }

    fun getProduct(productId: String, retailerId: String?, latitude: Double?, longitude: Double?): Single<StoreListResult> =
        single { api.getProduct(productId, retailerId, latitude, longitude) }

    fun getRetailer(retailerId: String?, latitude: Double?, longitude: Double?): Single<StoreResult> =
        single { api.getRetailer(retailerId, latitude, longitude) }

    fun getStore(storeId: String?, latitude: Double?, longitude: Double?): Single<StoreResult> =
        single { api.getStore(storeId, latitude, longitude) }

    fun getStores(latitude: String?, longitude: String?): Single<StoresResult> =
        single { api.getStores(latitude, longitude) }

    fun getBrand(retailerId: String?, brandId: String?, latitude: Double?, longitude: Double?): Single<BrandResult> =
        single { api.getBrand(retailerId, brandId, latitude, longitude) }

    fun getCategory(categoryId: String?, retailerId: String?, latitude: Double?, longitude: Double?): Single<List<Store>> =
        single { api.getCategory(categoryId, retailerId, latitude, longitude) }

    fun saveAddress(address: Address) = OrderUtils.cacheAddress(address, "deeplink")

    /** A store a link opens becomes the one the user shops in. */
    fun saveStore(store: Store, address: Address) {
        // Sets the in-memory current store first, then persists it against the address id.
        AppController.currentStore = store
        StoreDatabase.saveStore(store, address.addressId)
    }

    /**
     * fromCallable defers the request until subscription, and the lambda builds a fresh Call each
     * time, so every subscription sends its own request.
     */
    private fun <T : Any> single(call: () -> Call<T>): Single<T> = Single.fromCallable {
        try {
            val response = call().execute()
            // A null body, as Retrofit gives for an error status, becomes an HttpException that
            // carries the response.
            response.body() ?: throw HttpException(response)
        } catch (e: Throwable) {
            // Every throwable, including that HttpException, is converted by toAppError and
            // rethrown, so subscribers receive the converted error.
            throw e.toAppError()
        }
    }
}
