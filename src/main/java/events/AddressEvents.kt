package events

/** Posted when an address was saved, so the address screens under the map close. */
class FinishAddressEvent

/** Asks the address screens to open an address for editing. */
class EditAddressEvent

/** Asks the map screen to hide the soft keyboard. */
class HideKeyboardEvent

/** Asks the map screen to show its current GPS accuracy again. */
class UpdateGpsAccuracyWidgetEvent
