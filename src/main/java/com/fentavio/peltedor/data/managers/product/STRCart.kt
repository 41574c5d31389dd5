package com.fentavio.peltedor.data.managers.product

/** The cart the app holds for the stories' products (each with its quantity), as it answered an add. */
class STRCart(val items: List<Pair<STRProductItem, Int>>)
