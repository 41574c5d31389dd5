package events

import replacement.ReplacementListItem

/** The order's replacement window changed (extended): screens showing it reload it. */
class RefreshReplacementsEvent(val orderId: String)

/** The order's replacements were sent: its replacement screen closes. */
class CloseReplacementsEvent(val orderId: String)

/** A row of a replacement list asks for the options sheet. */
class OpenReplacementBottomSheetEvent(val item: ReplacementListItem)

/** The options sheet chose a replacement for the item, in replace mode. */
class UpdateReplacementOptionEvent(val item: ReplacementListItem)

/** A product of the order was given a replacement. */
class ReplaceProductEvent(val orderId: String, val productId: String)
