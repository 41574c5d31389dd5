package events

import com.norlaria.nanamarket.order.Orders

/** The order changed (a push, its status): screens showing it reload it. */
class LoadOrderDataEvent(val orderId: String?, val fromClass: String?)

/** The orders list was rebuilt; counters of orders refresh. */
class UpdateCountEvent(val value: String?)

/** The order's status changed live: its row is redrawn. */
class OrderRefreshDataEvent(val order: Orders)

/** The order's replacement window changed live: its row is redrawn. */
class OrderReplaceEvent(val order: Orders)

/** The order was reloaded on its details screen. */
class RefreshOrdersDataEvent(val order: Orders)

/** The order's details changed there (retried, edited). */
class OrderUpdatedEvent(val order: Orders)

class ReloadAllOrdersEvent

class FinishOrdersActivityEvent

class SendDeleteOrderEvent(val orderId: String?)

class UpdateUserChatUnSeenNumberEvent(val orderId: String)

/** Moves the order to another time slot: the order id and its delivery point. */
class ChangeTimeForOrderEvent(val first: String?, val second: Double, val third: Double)

/** Searches again for a driver for the instant order of a row. */
class TryFindFreelancerEvent(val order: Orders, val position: Int)

/** The order details screen was closed. */
class OrderDetailsClosedEvent(val closed: Boolean)

/** Asks the order details screen that posted it (fromClass) to open the order's rating. */
class ShowRateFragmentEvent(val orderId: String?, val fromClass: String?)

/** The shown order changed elsewhere: the open details screen reloads it. */
class UpdateOrderDetailsInfoIfOpenedEvent

/** Opens the shown order's pricing policy. */
class OpenPrivacyPolicyInsideAppEvent

/** The cart's products were replaced (a reorder). */
class CartChangedEvent

/** The order being edited changed: on the device only (isLocal), or on the backend too. */
class OrderEditedEvent(val isLocal: Boolean)

/** A row's action (a product taken out) asks the order's items screen to send the edit. */
class SendEditOrderForSwipeAction(val action: String)
