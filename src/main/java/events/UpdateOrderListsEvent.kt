package events

/** A push changed an order: the orders lists reload. */
class UpdateOrderListsEvent(val value: String?)
