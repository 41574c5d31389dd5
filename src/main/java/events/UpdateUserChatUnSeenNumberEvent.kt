package events

/** Posted when the unseen message count of an order's chat changes. */
class UpdateUserChatUnSeenNumberEvent(val orderId: String)
