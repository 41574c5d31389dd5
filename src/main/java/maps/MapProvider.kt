package maps

import android.app.Activity
import com.norlaria.nanamarket.address.view.GoogleAddressMapsActivity
import com.norlaria.nanamarket.address.view.HuaweiAddressMapsActivity

/**
 * Which maps and places service the build uses; this build is the Google one.
 */
object MapProvider {
    private const val FLAVOR = "productionGoogle"

    fun isGoogle(): Boolean = FLAVOR.contains("Google")

    /** The address map picker on this build's maps service. */
    fun addressMapsActivity(): Class<out Activity> =
        if (isGoogle()) GoogleAddressMapsActivity::class.java else HuaweiAddressMapsActivity::class.java
}
