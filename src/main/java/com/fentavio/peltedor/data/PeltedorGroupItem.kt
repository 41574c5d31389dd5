package com.fentavio.peltedor.data

import com.fentavio.peltedor.StoryGroupType
import com.fentavio.peltedor.data.managers.product.STRProductItem

/** A story group: its title, cover, kind and the products its stories show. */
class PeltedorGroupItem(
    val title: String,
    val iconUrl: String?,
    val type: StoryGroupType = StoryGroupType.Default,
    val products: List<STRProductItem> = emptyList()
)
