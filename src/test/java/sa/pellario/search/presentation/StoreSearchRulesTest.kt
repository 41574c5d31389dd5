/*
 * Exercises SearchViewModel without a screen. It is built over a SearchRepository that talks to
 * the Backend's url and keeps history in an in-memory Room database, one of each per test. Init
 * must come first, since it loads the store's data and sets currentStore. Popular terms, a sorted
 * product query and the search history then rest on that store. Results are read from the view
 * model's state or, for the paged query, from its first page.
 */
package sa.pellario.search.presentation

import androidx.room.Room
import backend.Backend
import com.norlaria.nanamarket.db.AppDatabase
import com.norlaria.nanamarket.store.model.Store
import di.NetworkModule
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remoteconfig.GetDoubleRemoteConfigUseCase
import result.failureOrNull
import result.getOrNull
import sa.pellario.core.exception.Failure
import sa.pellario.search.data.SearchApi
import sa.pellario.search.data.SearchRepository
import searchmodels.SortOption
import storemapping.StoreMapper
import testing.firstPage
import usecase.GetHistorySearchTermsUseCase
import usecase.GetPopularSearchTermsUseCase
import usecase.GetSearchDataUseCase
import usecase.GetSearchDetailsUseCase

/** What the store search rests on: the store's data and popular terms, a query's matches, the history kept and cleared. */
@RunWith(RobolectricTestRunner::class)
class StoreSearchRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    /**
     * Held in memory, so the history starts empty for each test and is dropped when the database
     * is closed in stop().
     */
    private val database = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    /**
     * The repository takes its history storage from getChatDao on that database.
     */
    private val repository = SearchRepository(
        NetworkModule.provideRetrofit(app, GetStagingBaseUrlUseCase()).create(SearchApi::class.java), database.getChatDao())
    private val viewModel = SearchViewModel(GetSearchDetailsUseCase(repository), GetSearchDataUseCase(repository),
        GetPopularSearchTermsUseCase(repository), GetHistorySearchTermsUseCase(repository), GetDoubleRemoteConfigUseCase())

    @After
    fun stop() {
        // Stopping the Backend and closing the database after each test lets the next test start
        // from a fresh pair.
        backend.stop()
        database.close()
    }

    private fun store(id: String) = StoreMapper().toStoreEntity(Store().apply { storeId = id })

    @Test
    fun aQueryFindsTheStoresMatchesAndIsKeptInItsHistoryUntilCleared() = runBlocking {
        viewModel.handleIntent(SearchIntent.Init(store("S1"), null, null))
        // Init fills currentStore from the Backend, and the placeholder carries S1's name.
        assertEquals("Search Nana Market Olaya", viewModel.currentStore!!.customSearchPlaceholder)
        viewModel.handleIntent(SearchIntent.LoadPopularSearchTerms)
        // Brands, then categories, by how many of S1's products they hold.
        assertEquals(listOf("Farm Fresh", "Almarai", "Nadec", "Fruits", "Milk"),
            viewModel.state.value.popularItemsResult!!.getOrNull()!!.map { it.term })

        // Sort option 2 is price high to low, so the 2 L Nadec milk is expected before the 1 L
        // Almarai one.
        viewModel.filter = SortOption(2, "Price: high to low")
        // firstPage reads the first page of what the query returns. The two empty strings leave
        // the other query arguments blank.
        assertEquals(listOf("Nadec full fat milk 2 L", "Almarai fresh milk 1 L"), firstPage(viewModel.searchProductsQuery("milk", "", "")).map { it.product.title })
        // After SearchStarted, the history read from the repository holds exactly the term
        // searched above.
        viewModel.handleIntent(SearchIntent.SearchStarted)
        assertEquals(listOf("milk"), repository.getHistory("S1").first().map { it.term })

        // Clearing empties S1's history, so the flow's first value is an empty list.
        viewModel.handleIntent(SearchIntent.ClearSearchHistory)
        assertEquals(emptyList<String>(), repository.getHistory("S1").first())
    }

    @Test
    fun aStoreTheBackendDoesNotKnowGivesItsFailure() = runBlocking {
        // The Backend does not know S99 and answers 404. The failure is kept in requiredDataResult
        // instead of being thrown.
        viewModel.handleIntent(SearchIntent.Init(store("S99"), null, null))
        assertEquals(Failure.ServerError(404, "No such store"), viewModel.state.value.requiredDataResult!!.failureOrNull())
    }
}
