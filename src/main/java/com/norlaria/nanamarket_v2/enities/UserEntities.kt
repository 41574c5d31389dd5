package com.norlaria.nanamarket_v2.enities

/** An address near the user, as the profile lists them. */
class AddressItem

/** One of the user's orders. */
class Order(val id: String? = null)

/** An order as the help center sums it up. */
class OrderSummary

/** A help center question of a group. */
class Question
