/*
 * Defines the data for three checkout replacement events, each with an injectable sender that
 * writes one debug log line with a few of its fields.
 */
package replacementevents

import android.util.Log
import javax.inject.Inject

/** The checkout's replacement section, as its analytics events tell it. */
class ReplacementEvent(
    val userId: String?,
    val language: String,
    val orderTotal: String,
    val addressId: String?,
    val storeId: String?,
    val timeSlot: String?,
    val coupon: String?
)

class ReplacementViewedData(val coupon: String?, val storeId: String?, val orderTotal: String, val language: String)

class ReplacementOptionSelectedData(
    val coupon: String?,
    val storeId: String?,
    val orderTotal: String,
    val language: String,
    val option: String
)

class ReplacementSectionClickedEvent @Inject constructor() {
    /**
     * Only the store, user and slot appear in the line; the language, total, address and coupon do
     * not.
     */
    fun send(event: ReplacementEvent) =
        Log.d(TAG, "replacement_section_clicked store=${event.storeId} user=${event.userId} slot=${event.timeSlot}")
}

class ReplacementOptionsViewedEvent @Inject constructor() {
    fun send(data: ReplacementViewedData) = Log.d(TAG, "replacement_options_viewed store=${data.storeId}")
}

class ReplacementOptionSelectedEvent @Inject constructor() {
    fun send(data: ReplacementOptionSelectedData) = Log.d(TAG, "replacement_option_selected store=${data.storeId} option=${data.option}")
}

/**
 * One file-private tag for all three senders, so their lines filter together.
 */
private const val TAG = "ReplacementEvents"
