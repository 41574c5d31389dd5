package fab

import analytics.AddressAnalytics
import javax.inject.Inject

/** The store page's floating button was tapped, with the category on screen. */
class FabClickedEventUseCase @Inject constructor() {
    operator fun invoke(isChecked: Boolean, category: String?, subCategory: String?) =
        AddressAnalytics.getInstance().track("fab_clicked", "$isChecked $category $subCategory")
}

class FabDisplayedEventUseCase @Inject constructor() {
    operator fun invoke(category: String?, subCategory: String?) =
        AddressAnalytics.getInstance().track("fab_displayed", "$category $subCategory")
}
