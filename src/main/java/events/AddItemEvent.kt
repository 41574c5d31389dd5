package events

/** A cart list's items changed: screens listing them reload them. */
class AddItemEvent(val value: String = "", val fromList: Boolean = false)
