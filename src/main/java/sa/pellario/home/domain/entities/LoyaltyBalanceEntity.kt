package sa.pellario.home.domain.entities

/** The user's loyalty points; expiringPoints of them expire on expiringOn (within the warning days). */
data class LoyaltyBalanceEntity(val points: Int, val expiringPoints: Int, val expiringOn: String?)

/** An order delivered and not rated yet. */
data class UnratedOrderEntity(val id: String, val storeName: String?)
