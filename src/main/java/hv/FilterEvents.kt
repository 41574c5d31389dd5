/*
 * Three injectable loggers send filter screen analytics through the shared AddressAnalytics
 * tracker. Each sends an event name plus one detail string of space-separated key=value pairs
 * built from its arguments.
 */
package hv

import analytics.AddressAnalytics
import javax.inject.Inject

/** The filter screen showed these options. */
class FilterScreenDisplayedEvent @Inject constructor() {
    /**
     * Maps are written in their toString form, so a filter shows up as {type=[a, b]}.
     */
    fun log(screen: String, parentCategory: String, categoryId: String, filters: Map<String, List<String>>, storeId: String) =
        AddressAnalytics.getInstance().track("filter_screen_displayed", "screen=$screen section=$parentCategory category=$categoryId filters=$filters store=$storeId")
}

/** The filter was applied. */
class ApplyFilterClickedEvent @Inject constructor() {
    fun log(screen: String, parentCategory: String, categoryId: String, filterType: Map<String, List<String>>,
            filterValue: Map<String, List<String>>, storeId: String) =
        AddressAnalytics.getInstance().track("apply_filter_clicked", "screen=$screen section=$parentCategory category=$categoryId offered=$filterType chosen=$filterValue store=$storeId")
}

/** An option of the filter was picked or dropped. */
class FilterOptionsSelectedEvent @Inject constructor() {
    /**
     * filterType goes out as offered and filterValue as chosen. The layout is the same as
     * apply_filter_clicked, so only the event name tells the two apart.
     */
    fun log(screen: String, parentCategory: String, categoryId: String, filterType: Map<String, List<String>>,
            filterValue: Map<String, List<String>>, storeId: String) =
        AddressAnalytics.getInstance().track("filter_options_selected", "screen=$screen section=$parentCategory category=$categoryId offered=$filterType chosen=$filterValue store=$storeId")
}
