package com.norlaria.nanamarket.constructor

/** Where a product was opened from (page type, search term, category, ...), sent with its details. */
data class Statistic(
    val pageType: Int = 0,
    val searchTerm: String? = null,
    val categoryId: String? = null,
    val brandId: String? = null,
    val position: Int? = null,
)
