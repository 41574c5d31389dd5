package com.fentavio.peltedor.data.managers.product

/** One option of a product: its [name] as shown (such as "Large") and the option it belongs to ([key], such as "size"). */
class STRProductVariant(val name: String, val key: String)
