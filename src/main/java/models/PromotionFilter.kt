package models

/** Where a product was opened from, handed on to its details for the analytics. */
class PromotionFilter(private val addedFrom: String? = null) {
    fun getAddedFrom(): String? = addedFrom
}
