/*
 * Checks how CategoriesViewModel picks the category tabs. It is wired over Retrofit to the
 * Backend's url through the staging base URL setting, given a Fetch intent, and its state's
 * categories result is read as soon as handleIntent returns. The same view model serves both
 * fetches in turn, so the second result replaces the first.
 */
package sa.pellario.categories.presentation

import backend.Backend
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remoteconfig.GetStringRemoteConfig
import result.getOrNull
import sa.pellario.store.data.StoreApi
import sa.pellario.store.data.StoreRepository
import sa.pellario.store.domain.entity.StoreCategoryEntity
import usecase.GetStoreCategoriesUseCase

/** The category tabs: the categories the store page holds are shown as they are, else the store's main categories are loaded. */
@RunWith(RobolectricTestRunner::class)
class CategoryTabsRulesTest {
    /**
     * SetStagingBaseUrlUseCase runs before the viewModel field is built, because field
     * initializers run in order. The Retrofit client below, which is handed
     * GetStagingBaseUrlUseCase, is therefore made after the Backend's url has been set.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val viewModel = CategoriesViewModel(GetStoreCategoriesUseCase(StoreRepository(
        NetworkModule.provideRetrofit(RuntimeEnvironment.getApplication(), GetStagingBaseUrlUseCase()).create(StoreApi::class.java))),
        GetStringRemoteConfig())

    /**
     * JUnit makes a new instance for each test, and so a new Backend. Stopping it here ends each
     * Backend after its own test.
     */
    @After
    fun stopBackend() = backend.stop()

    @Test
    fun theStorePagesCategoriesAreKeptElseTheStoresMainCategoriesLoad() = runBlocking {
        // When categories are passed in, the tabs are exactly those given: here the one entity
        // titled Milk, not the store's main categories.
        viewModel.handleIntent(CategoriesIntent.Fetch("S1", 1, 0, listOf(StoreCategoryEntity("C21", title = "Milk"))))
        assertEquals(listOf("Milk"), viewModel.state.value.categories!!.getOrNull()!!.map { it.title })

        // With null categories, S1's main categories come back from the Backend in its order.
        // There are two of them.
        viewModel.handleIntent(CategoriesIntent.Fetch("S1", 1, 0, null))
        assertEquals(listOf("Fruits and vegetables", "Dairy and eggs"), viewModel.state.value.categories!!.getOrNull()!!.map { it.title })
    }
}
