package com.fentavio.peltedor.data.managers.product

/** A product a story shows, one per variant combination. */
class STRProductItem(
    val productId: String,
    val title: String,
    val price: Float,
    val imageUrls: List<String> = emptyList(),
    val variants: List<STRProductVariant> = emptyList()
)
