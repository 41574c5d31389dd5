package timeslots

import sa.pellario.store.domain.entity.ProductsEntity
import sa.pellario.home.domain.entities.TimeSlotStateEntity

/** A cart's first time slot, with the products recommended for the cart. */
class CartTimeSlot(val state: TimeSlotStateEntity, val recommendations: List<ProductsEntity>?)
