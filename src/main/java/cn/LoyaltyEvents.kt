/*
 * Sends the loyalty analytics events; the click event is tagged with the screen it came from.
 */
package cn

import analytics.AddressAnalytics
import javax.inject.Inject

class SendLoyaltySegmentEvent @Inject constructor() {
    operator fun invoke() = AddressAnalytics.getInstance().track("loyalty_segment_viewed")
}

class SendLoyaltyClickedEvent @Inject constructor() {
    /**
     * The source goes out as a "source=value" string.
     */
    fun send(source: String) = AddressAnalytics.getInstance().track("loyalty_clicked", "source=$source")
}
