/*
 * Navigates to the bare route when there is no number and otherwise appends the number as a query
 * argument. getMobileNumber reads that argument back from the entry's arguments bundle.
 */
package loginnavigation

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

/** The login route, "loginScreen?MOBILE_NUMBER={MOBILE_NUMBER}": its optional number fills the field. */
object LoginDestination {
    private const val MOBILE_NUMBER = "MOBILE_NUMBER"

    fun getMobileNumber(entry: NavBackStackEntry): String? = entry.arguments?.getString(MOBILE_NUMBER)

    fun navigate(navController: NavHostController, mobileNumber: String?, builder: NavOptionsBuilder.() -> Unit) =
        navController.navigate(if (mobileNumber == null) "loginScreen" else "loginScreen?$MOBILE_NUMBER=$mobileNumber", builder)
}
