/*
 * Runs each StoreApi request inside call, maps its response to a domain entity and returns an
 * Either. Right holds the entity. An HttpException becomes a ServerError carrying the code and the
 * error body, and an IOException becomes a NetworkConnection failure. Any other exception,
 * coroutine cancellation included, reaches the caller. The two toEntity overloads give the
 * category and product calls one shared way of building StoreCategoryEntity.
 */
package sa.pellario.store.data

import java.io.IOException
import javax.inject.Inject
import retrofit2.HttpException
import sa.pellario.core.exception.Failure
import sa.pellario.core.functional.Either
import sa.pellario.store.domain.entity.CartStatusEntity
import sa.pellario.store.domain.entity.FirstTimeSlotEntity
import sa.pellario.store.domain.entity.ProductsEntity
import sa.pellario.store.domain.entity.StoreBannerEntity
import sa.pellario.store.domain.entity.StoreBrandEntity
import sa.pellario.store.domain.entity.StoreCategoryEntity

/** The store page's data from the backend, each call's answer or its failure. */
class StoreRepository @Inject constructor(private val api: StoreApi) {

    suspend fun banners(storeId: String) = call {
        // The arguments are positional in the order status, image, deepLink, name, which differs
        // from the response's order, so reordering them would swap fields silently.
        api.getBanners(storeId).map { StoreBannerEntity(it.status, it.image, it.deepLink, it.name) }
    }

    suspend fun categories(storeId: String, primaryOnly: Boolean) = call { api.getCategories(storeId, primaryOnly).map(::toEntity) }

    suspend fun favouriteCategory(storeId: String) = call { toEntity(api.getFavouriteCategory(storeId)) }

    suspend fun buyAgainCategory(storeId: String) = call { toEntity(api.getBuyAgainCategory(storeId)) }

    /**
     * The arguments are positional in the order id, image, title.
     */
    suspend fun brands(storeId: String) = call { api.getBrands(storeId).map { StoreBrandEntity(it.id, it.image, it.title) } }

    suspend fun offers(storeId: String, country: String?) = call { toEntity(api.getOffers(storeId, country)) }

    suspend fun products(storeId: String, country: String?) = call { toEntity(api.getProducts(storeId, country)) }

    suspend fun recommended(storeId: String, country: String?, limit: Int) = call { toEntity(api.getRecommended(storeId, country, limit)) }

    suspend fun cartStatus(storeId: String) = call { CartStatusEntity(api.getCartStatus(storeId).notPaidOrderId) }

    suspend fun firstTimeSlot(storeId: String, latitude: Double, longitude: Double) = call {
        // run reads the response's own fields into the entity in constructor order.
        api.getFirstTimeSlot(storeId, latitude, longitude).run { FirstTimeSlotEntity(deliveryMsg, isOpenStore, priceTxt, isFreeDelivery, reason) }
    }

    private fun toEntity(it: StoreCategoryResponse) =
        StoreCategoryEntity(id = it.id, image = it.image, title = it.title, isOffer = it.isOffer, parentId = it.parentId, products = it.products)

    /**
     * A null product list becomes empty, so callers only need to test isEmpty. A null category
     * stays null.
     */
    private fun toEntity(it: ProductsResponse) = ProductsEntity(it.category?.let(::toEntity), it.products.orEmpty())

    /**
     * Both the request and the mapping run inside the try, so an IOException or HttpException from
     * either becomes a Left.
     */
    private suspend fun <T> call(block: suspend () -> T): Either<Failure, T> = try {
        Either.Right(block())
    } catch (e: HttpException) {
        // The error body may be absent, which gives null. For example, a 404 with a JSON body
        // gives ServerError(404, that text).
        Either.Left(Failure.ServerError(e.code(), e.response()?.errorBody()?.string()))
    } catch (e: IOException) {
        Either.Left(Failure.NetworkConnection)
    }
}
