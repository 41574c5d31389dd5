package analytics

import android.content.Context
import android.util.Log
import com.norlaria.nanamarket.address.model.Address
import org.json.JSONArray

/**
 * Address and login events. The analytics SDK is not part of this build, so events go to the log
 * once initRudder has been called.
 */
class AddressAnalytics private constructor() {

    private var enabled = false
    private var countryCode: String? = null

    fun initRudder(isDebug: Boolean, writeKey: String?, dataPlaneUrl: String?) {
        enabled = true
        Log.d(TAG, "init debug=$isDebug plane=$dataPlaneUrl")
    }

    fun identifyUser(context: Context, countryCode: String?) {
        this.countryCode = countryCode
        track("identify")
    }

    fun trackLogin(activationCode: String, context: Context) = track("login")

    fun trackSkipLogin() = track("skip_login")

    fun trackSaveClicked() = track("address_save_clicked")

    fun trackAddressSelected(address: Address, source: String) =
        track("address_selected", "id=${address.addressId} kind=${address.kind} source=$source")

    fun logAddressSelected(address: Address) =
        track("address_selected", "id=${address.addressId} kind=${address.kind}")

    fun trackStores(sectorId: String?, stores: JSONArray) =
        track("stores_viewed", "sector=$sectorId stores=$stores")

    fun track(event: String, properties: String = "") {
        if (enabled) Log.d(TAG, "$event country=$countryCode $properties")
    }

    companion object {
        private const val TAG = "AddressAnalytics"
        private val shared by lazy { AddressAnalytics() }

        @JvmStatic
        fun getInstance(): AddressAnalytics = shared
    }
}
