package sheets

import android.os.Bundle
import androidx.navigation.NavArgs
import sa.pellario.home.presentation.storeList.StoresListData

/** The arguments of the store list sheet, as home_nav_graph declares them. */
data class StoreListSheetArgs(val storeList: StoresListData) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = StoreListSheetArgs(
            requireNotNull(bundle.getParcelable<StoresListData>("storeList")) { "Argument \"storeList\" is missing" }
        )
    }
}
