package carts

import bundles.ProductGroup
import checkout.CartTotals
import com.norlaria.nanamarket.store.model.Store
import sa.pellario.home.domain.entities.TimeSlotStateEntity

/** One store's cart as the lists show it: its totals, its product groups and its first time slot. */
class CartDetails(
    var store: Store?,
    val totals: CartTotals?,
    val groups: ArrayList<ProductGroup>,
    var timeSlot: TimeSlotStateEntity,
    val cartId: String?
)
