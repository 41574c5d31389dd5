/*
 * Each use case forwards its request's fields to one StoreRepository call. The suspend ones return
 * the repository's result directly. The others wrap that single call in a cold flow that emits
 * once, so the call runs again on every collection. Only GetFirstTimeSlotUseCase reads shared
 * state: it takes the delivery point from StoreSession and turns the repository's result into a
 * Resource.
 */
package usecase

import javax.inject.Inject
import kotlinx.coroutines.flow.flow
import request.FirstTimeSlotRequest
import request.ProductsRequest
import request.RecommendedRequest
import request.StoreCategoriesRequest
import sa.pellario.core.functional.Resource
import sa.pellario.store.data.StoreRepository
import session.StoreSession

class GetStoreBannersUseCase @Inject constructor(private val repository: StoreRepository) {
    operator fun invoke(storeId: String) = flow { emit(repository.banners(storeId)) }
}

class GetStoreCategoriesUseCase @Inject constructor(private val repository: StoreRepository) {
    suspend operator fun invoke(request: StoreCategoriesRequest) = repository.categories(request.storeGroupId, request.primaryOnly)
}

class GetStoreCategoriesWithFavouriteAndBuyItAgainUseCase @Inject constructor(private val repository: StoreRepository) {
    /**
     * Makes the same categories call, with the same arguments, as GetStoreCategoriesUseCase.
     */
    suspend operator fun invoke(request: StoreCategoriesRequest) = repository.categories(request.storeGroupId, request.primaryOnly)
}

class GetOfferProductsUseCase @Inject constructor(private val repository: StoreRepository) {
    operator fun invoke(request: ProductsRequest) = flow { emit(repository.offers(request.itemGroupId, request.country)) }
}

class GetStoreProductsUseCase @Inject constructor(private val repository: StoreRepository) {
    operator fun invoke(request: ProductsRequest) = flow { emit(repository.products(request.itemGroupId, request.country)) }
}

class GetRecommendedProductsUseCase @Inject constructor(private val repository: StoreRepository) {
    /**
     * A null storeId is passed as an empty string; country and limit are passed as given.
     */
    operator fun invoke(request: RecommendedRequest) = flow { emit(repository.recommended(request.storeId.orEmpty(), request.country, request.limit)) }
}

/** The user's favourite products in the store, as one category. */
class GetFavouriteProductsUseCase @Inject constructor(private val repository: StoreRepository) {
    suspend operator fun invoke(request: ProductsRequest) = repository.favouriteCategory(request.itemGroupId)
}

/** The products of the user's earlier orders in the store, as one category. */
class GetBuyAgainProductsUseCase @Inject constructor(private val repository: StoreRepository) {
    suspend operator fun invoke(request: ProductsRequest) = repository.buyAgainCategory(request.itemGroupId)
}

class GetStoreBrandsUseCase @Inject constructor(private val repository: StoreRepository) {
    operator fun invoke(storeId: String) = flow { emit(repository.brands(storeId)) }
}

/** The user's order placed from this store's cart and not paid yet. */
class CheckCartStatusUseCase @Inject constructor(private val repository: StoreRepository) {
    operator fun invoke(storeId: String) = flow { emit(repository.cartStatus(storeId)) }
}

class GetFirstTimeSlotUseCase @Inject constructor(private val repository: StoreRepository) {
    /**
     * The first branch of fold becomes Resource.Error and the second Resource.Success, so callers
     * only ever receive a Resource.
     */
    suspend operator fun invoke(request: FirstTimeSlotRequest): Resource<sa.pellario.store.domain.entity.FirstTimeSlotEntity> {
        // The address is read on each call, not when the use case is created, so a later change of
        // address applies to the next call.
        val address = StoreSession.address
        // With no address, both coordinates become 0.0 and the request is still made.
        return repository.firstTimeSlot(request.storeId, address?.latitude ?: 0.0, address?.longitude ?: 0.0)
            .fold({ Resource.Error(it) }, { Resource.Success(it) })
    }
}
