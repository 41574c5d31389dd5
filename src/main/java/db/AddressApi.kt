/*
 * Retrofit endpoints for addresses, address validation and store lookup, reverse geocoding and
 * place search. Each returns a Call, which AddressRepository executes. AddressCheck carries an
 * address with an optional store id or query in the body of the validate and stores calls.
 */
package db

import addressdata.DeleteAddressException
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.model.AddressRequest
import com.norlaria.nanamarket_v2.enities.AddressLoadResult
import com.norlaria.nanamarket_v2.enities.AddressResponse
import com.norlaria.nanamarket_v2.enities.LocationDetails
import com.norlaria.nanamarket_v2.enities.PlaceDetails
import com.norlaria.nanamarket_v2.enities.PlacePrediction
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's address, geocoding and places calls.
 */
interface AddressApi {

    @GET("addresses")
    fun getAddresses(): Call<List<Address>>

    /** Creates the address when address_id is null, else updates that address. */
    @POST("addresses")
    fun saveAddress(@Body request: AddressRequest): Call<Address>

    /**
     * The address id goes into the path.
     */
    @DELETE("addresses/{id}")
    fun deleteAddress(@Path("id") addressId: String): Call<DeleteAddressException>

    /**
     * AddressRepository reads isSupported from this answer.
     */
    @POST("addresses/validate")
    fun validateAddress(@Body body: AddressCheck): Call<AddressResponse>

    /**
     * Finds the stores for the address, with the optional query sent in the body.
     */
    @POST("addresses/stores")
    fun getStoresForAddress(@Body body: AddressCheck): Call<AddressLoadResult>

    /**
     * Coordinates go as query parameters, as in locations/reverse?latitude=..&longitude=..
     */
    @GET("locations/reverse")
    fun getLocationDetails(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double
    ): Call<LocationDetails>

    @GET("places/autocomplete")
    fun searchPlaces(@Query("query") query: String): Call<List<PlacePrediction>>

    /**
     * Looks a place up by district.
     */
    @GET("places/details")
    fun getPlaceDetails(@Query("district") district: String): Call<PlaceDetails>
}

/** The body of the validate and stores calls. */
class AddressCheck(
    val address: Address,
    val store_id: String? = null,
    val query: String? = null
)
