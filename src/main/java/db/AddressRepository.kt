/*
 * Wraps AddressApi calls either as RxJava Singles or as suspend functions on the IO dispatcher.
 * Both turn an empty body or any thrown error into the app's error via toAppError. The active
 * address is kept in shared preferences as JSON and mirrored in a StateFlow that is read at
 * construction. Observers get the stored value at once, and each set or clear updates both places.
 */
package db

import addressdata.DeleteAddressException
import android.content.Context
import com.google.gson.Gson
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.model.AddressRequest
import com.norlaria.nanamarket_v2.enities.AddressLoadResult
import com.norlaria.nanamarket_v2.enities.AddressResponse
import com.norlaria.nanamarket_v2.enities.LocationDetails
import com.norlaria.nanamarket_v2.enities.PlaceDetails
import com.norlaria.nanamarket_v2.enities.PlacePrediction
import dagger.hilt.android.qualifiers.ApplicationContext
import errors.toAppError
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import nana.client.address.boundaries.entities.AddressEntity
import retrofit2.Call
import retrofit2.HttpException

/**
 * The user's addresses: the server's list and calls, and the active address, which is kept on
 * the device.
 */
@Singleton
class AddressRepository @Inject constructor(
    private val api: AddressApi,
    @ApplicationContext context: Context
) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Read once when the singleton is built. Later changes reach the flow only through
     * setActiveAddress and clearActiveAddress.
     */
    private val active = MutableStateFlow(readActiveAddress())

    /**
     * Nothing runs until subscription, and no scheduler is set here.
     */
    fun getAddresses(): Single<List<Address>> = single { api.getAddresses() }

    fun saveAddress(request: AddressRequest): Single<Address> = single { api.saveAddress(request) }

    fun deleteAddress(address: Address): Single<DeleteAddressException> =
        single { api.deleteAddress(address.addressId ?: "") }

    fun validateAddress(address: Address, storeId: String?): Single<AddressResponse> =
        single { api.validateAddress(AddressCheck(address, storeId)) }

    fun getStoresForAddress(address: Address, query: String?): Single<AddressLoadResult> =
        single { api.getStoresForAddress(AddressCheck(address, query = query)) }

    fun getLocationDetails(latitude: Double, longitude: Double): Single<LocationDetails> =
        single { api.getLocationDetails(latitude, longitude) }

    fun getPlaceDetails(district: String): Single<PlaceDetails> = single { api.getPlaceDetails(district) }

    fun searchPlaces(query: String): Single<List<PlacePrediction>> = single { api.searchPlaces(query) }

    suspend fun createOrUpdate(request: AddressRequest): Address =
        withContext(Dispatchers.IO) { execute(api.saveAddress(request)) }

    suspend fun isSupported(latitude: Double, longitude: Double): Boolean = withContext(Dispatchers.IO) {
        // Only the coordinates are set, as strings, so validation checks the location alone.
        val point = Address(latitude = latitude.toString(), longitude = longitude.toString())
        execute(api.validateAddress(AddressCheck(point))).isSupported
    }

    val activeAddress: StateFlow<AddressEntity?>
        get() = active

    fun getActiveAddress(): AddressEntity? = active.value

    fun setActiveAddress(address: AddressEntity) {
        // apply writes to disk in the background, while the flow updates at once, so readers see
        // the new address before the file holds it.
        preferences.edit().putString(KEY_ACTIVE, gson.toJson(address)).apply()
        active.value = address
    }

    fun clearActiveAddress() {
        preferences.edit().remove(KEY_ACTIVE).apply()
        active.value = null
    }

    private fun readActiveAddress(): AddressEntity? =
        preferences.getString(KEY_ACTIVE, null)?.let { gson.fromJson(it, AddressEntity::class.java) }

    private fun <T : Any> single(call: () -> Call<T>): Single<T> =
        Single.fromCallable { execute(call()) }

    private fun <T : Any> execute(call: Call<T>): T {
        try {
            val response = call.execute()
            // A null body, such as a non-2xx response's, throws HttpException, which the catch
            // below also converts.
            return response.body() ?: throw HttpException(response)
        } catch (e: Throwable) {
            // Every failure, whether network or HTTP, leaves here as the app's own error type.
            throw e.toAppError()
        }
    }

    companion object {
        private const val PREFERENCES = "addresses"
        private const val KEY_ACTIVE = "active_address"
    }
}
