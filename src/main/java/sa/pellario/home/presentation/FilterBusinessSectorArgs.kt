/*
 * Carries one business sector to the sector sheet inside a Bundle. fromBundle throws
 * IllegalArgumentException when "sector" is absent.
 */
package sa.pellario.home.presentation

import android.os.Bundle
import androidx.core.os.bundleOf
import sa.pellario.home.domain.entities.BusinessSectorEntity

/** The arguments of the business sector sheet, as home_nav_graph declares them. */
data class FilterBusinessSectorArgs(val sector: BusinessSectorEntity) {
    /**
     * The key must stay "sector", the one fromBundle reads.
     */
    fun toBundle(): Bundle = bundleOf("sector" to sector)

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = FilterBusinessSectorArgs(
            requireNotNull(bundle.getParcelable<BusinessSectorEntity>("sector")) {
                "Argument \"sector\" is missing"
            }
        )
    }
}
