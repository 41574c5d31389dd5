/*
 * Turns each HomeApi response into the home's domain entities, with one network call per method.
 * Nullable response fields are handled per method: some stay null, some become empty strings or
 * lists, and some records are dropped. A refused cancellation becomes an exception, so callers
 * that wrap calls in outcomeOf get a failure instead of a plain string.
 */
package sa.pellario.home.data

import javax.inject.Inject
import javax.inject.Singleton
import sa.pellario.home.domain.entities.ActiveOrderEntity
import sa.pellario.home.domain.entities.BannerContainerEntity
import sa.pellario.home.domain.entities.BannerEntity
import sa.pellario.home.domain.entities.BusinessSectorEntity
import sa.pellario.home.domain.entities.HomeComponentsEntity
import sa.pellario.home.domain.entities.LoyaltyBalanceEntity
import sa.pellario.home.domain.entities.UnratedOrderEntity
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.store.domain.entity.FirstTimeSlotEntity

/**
 * Scoped to the singleton component, so every injection shares one instance and its one HomeApi.
 */
@Singleton
class HomeRepository @Inject constructor(private val api: HomeApi) {

    /**
     * Takes the coordinates as given; the use case passes 0.0 for an address without them.
     */
    suspend fun getHomeComponents(latitude: Double, longitude: Double): HomeComponentsEntity {
        val home = api.getHome(latitude, longitude)
        // A missing top-level banners or businessSectors list stays null, but a container whose
        // banners are null gets an empty list. Each store is wrapped with its sector's id, so a
        // store found under two sectors yields two entities.
        return HomeComponentsEntity(
            banners = home.banners?.map { container ->
                BannerContainerEntity(
                    container.id,
                    container.banners.orEmpty().map { BannerEntity(it.id, it.image, it.deepLink, it.status) },
                    container.isSlider,
                    container.itemsCountInRow
                )
            },
            businessSectors = home.businessSectors?.map { sector ->
                BusinessSectorEntity(
                    id = sector.id,
                    image = sector.image,
                    title = sector.title,
                    stores = sector.stores?.map { StoreComponentEntity(sector.id, it) }?.toMutableList(),
                    featuredTitle = sector.featuredTitle,
                    subTitle = sector.subTitle,
                    isHighlighted = sector.isHighlighted,
                    largeImage = sector.largeImage,
                    bgColor = sector.bgColor
                )
            },
            darkStore = home.darkStore
        )
    }

    /**
     * Returns null when the response holds no order. Every null string field becomes an empty
     * string, so the card never gets null text; stepInProgress is passed on unchanged.
     */
    suspend fun getActiveOrder(): ActiveOrderEntity? = api.getActiveOrder().order?.let {
        ActiveOrderEntity(
            id = it.id.orEmpty(),
            deliveryTitle = it.deliveryTitle.orEmpty(),
            timeSlotDescription = it.timeSlotDescription.orEmpty(),
            storeName = it.storeName.orEmpty(),
            levelDescription = it.levelDescription.orEmpty(),
            level = it.level.orEmpty(),
            stepInProgress = it.stepInProgress
        )
    }

    /**
     * Copies the five slot fields as they come, with no defaults.
     */
    suspend fun getFirstTimeSlot(storeId: String, latitude: Double, longitude: Double): FirstTimeSlotEntity =
        api.getFirstTimeSlot(storeId, latitude, longitude).let {
            FirstTimeSlotEntity(it.deliveryMsg, it.isOpenStore, it.priceTxt, it.isFreeDelivery, it.reason)
        }

    /**
     * Passes the request through and returns whatever HomeApi.vote returns, unmapped.
     */
    suspend fun vote(request: hj.VoteRequest) = api.vote(request)

    /**
     * Sends only the point's coordinates and reads back the voted flag.
     */
    suspend fun isVoted(latitude: Double, longitude: Double): Boolean = api.getVote(latitude, longitude).voted

    suspend fun getLoyaltyBalance(): LoyaltyBalanceEntity =
        api.getLoyaltyBalance().let { LoyaltyBalanceEntity(it.points, it.expiringPoints, it.expiringOn) }

    /**
     * Gives the raw count; the use case turns it into a String for the header.
     */
    suspend fun getUnreadNewsfeedCount(): Int = api.getUnreadNewsfeedCount().count

    /**
     * A null list gives an empty result, and orders without an id are dropped: [{id "a"}, {id
     * null}] gives one entity, "a".
     */
    suspend fun getUnratedOrders(): List<UnratedOrderEntity> =
        api.getUnratedOrders().orders.orEmpty().mapNotNull { order -> order.id?.let { UnratedOrderEntity(it, order.storeName) } }

    /** The server's answer to the cancellation; a refusal is thrown with its message. */
    suspend fun cancelOrder(orderId: String): String = api.cancelOrder(mapOf("order_id" to orderId)).let {
        // The exception carries the server's message, which may be null.
        if (!it.success) throw IllegalStateException(it.message)
        // A success without a message returns an empty string.
        it.message.orEmpty()
    }
}
