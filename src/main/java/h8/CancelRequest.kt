package h8

/** The order the cancel screen is for: its id, the answer code it came with ("0000": none) and that answer's reason and detail. */
class OrderInfo(val orderId: String?, val code: String? = "0000", val reason: String? = null, val detail: String? = null)

/** Cancels the order for the reason chosen, with the user's note. */
class CancelRequest(val selectedReason: String?, val note: String?, val orderInfo: OrderInfo?)

/** A reason an order can be cancelled for. */
class CancelOption(val id: String, val title: String)
