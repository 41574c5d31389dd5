/*
 * Calls ProductListViewModel.getCategoryOffers directly over a Retrofit client on the Backend's
 * url, and reads the first page of the paged result with firstPage. Store S1 is asked twice: once
 * for category C1, and once for the id offers, which must return every offer of the store.
 */
package sa.pellario.product.presentation

import backend.Backend
import com.norlaria.nanamarket.store.model.Store
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import gv.CategoryOffersApi
import gv.GetCategoryOffersUseCase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remoteconfig.GetDoubleRemoteConfigUseCase
import storemapping.StoreMapper
import testing.firstPage

/** A category's product list holds the store's offers in it and its sub-categories; the offers list holds them all. */
@RunWith(RobolectricTestRunner::class)
class CategoryOffersRulesTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val viewModel = ProductListViewModel(GetCategoryOffersUseCase(
        NetworkModule.provideRetrofit(RuntimeEnvironment.getApplication(), GetStagingBaseUrlUseCase()).create(CategoryOffersApi::class.java)),
        GetDoubleRemoteConfigUseCase())

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aCategorysListHoldsItsSubCategoriesOffersAndTheOffersListAll() = runBlocking {
        // Only the id is set. StoreMapper turns the Store model into the entity that
        // getCategoryOffers takes.
        val store = StoreMapper().toStoreEntity(Store().apply { storeId = "S1" })
        // C1's list holds a single offer, Bananas.
        assertEquals(listOf("Bananas"), firstPage(viewModel.getCategoryOffers(store, "C1")).map { it.product.title })
        // offers gives the offers across categories, Bananas and the 2 L Nadec milk, in that
        // order.
        assertEquals(listOf("Bananas", "Nadec full fat milk 2 L"), firstPage(viewModel.getCategoryOffers(store, "offers")).map { it.product.title })
    }
}
