package analytics

import javax.inject.Inject

/** Tracks the filters and sort a category page was asked for. */
class FilterAndSortClickedEvent @Inject constructor() {
    operator fun invoke(brands: List<String>, sortBy: String?, promotions: List<String>, priceRange: String?) =
        AddressAnalytics.getInstance().track("filter_and_sort_clicked", "brands=$brands sort=$sortBy promotions=$promotions price=$priceRange")
}
