package models

import com.norlaria.nanamarket.product.model.Product

/** A product line of an order: the product and how many were ordered. */
class OrderItem(val product: Product, val quantity: Double)
