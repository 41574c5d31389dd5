/*
 * Builds the paged category-offers stream for a store, reading a distance from remote config and
 * adding branch id and distance only for one market segment. handleIntent does nothing, so callers
 * use getCategoryOffers directly.
 */
package sa.pellario.product.presentation

import androidx.paging.PagingData
import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import gv.CategoryOffersParams
import gv.GetCategoryOffersUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import remoteconfig.GetDoubleRemoteConfigUseCase
import remoteconfig.getDoubleValue
import sa.pellario.product.domain.ProductEntity
import sa.pellario.store.domain.entity.StoreEntity

@HiltViewModel
class ProductListViewModel @Inject constructor(
	private val getCategoryOffersUseCase: GetCategoryOffersUseCase,
	private val getDoubleRemoteConfigUseCase: GetDoubleRemoteConfigUseCase
) : BaseViewModel<ProductListIntent, ProductListState>(
	ProductListState()
) {

	override suspend fun handleIntent(intent: ProductListIntent) {
	}

	// Branch id is only sent for "Grocery Modern" stores when a distance is configured
	private fun getGroceryModernString(
		it: StoreEntity,
		distance: Double
	) = if (distance > -1 && it.marketSegment.equals("Grocery Modern", ignoreCase = true)) {
		it.storeBranchId
	} else {
		null
	}

	/**
	 * Uses the same test as getGroceryModernString, so branch id and distance are both set or both
	 * null. For example, distance 5.0 with segment "grocery modern" gives 5.0, while distance -1.0
	 * gives null.
	 */
	private fun getGroceryModernDouble(
		it: StoreEntity,
		distance: Double
	) = if (distance > -1 && it.marketSegment.equals("Grocery Modern", ignoreCase = true)) {
		distance
	} else {
		null
	}

	suspend fun getCategoryOffers(
		store: StoreEntity,
		barcode: String,
	): Flow<PagingData<ProductEntity>> {
		// Any value of -1 or lower turns off both optional fields, since the helpers require
		// distance > -1, while 0.0 still counts.
		val defaultDistance = getDoubleValue(getDoubleRemoteConfigUseCase)

		// The order of the parameters is barcode, store id, branch id, then distance.
		return getCategoryOffersUseCase.execute(
			CategoryOffersParams(
				barcode,
				store.id,
				getGroceryModernString(store, defaultDistance),
				getGroceryModernDouble(store, defaultDistance)
			)
		)
	}
}
