package events

/** Posted when the app's language changed, so open screens show it. */
class AddItemEvent2
