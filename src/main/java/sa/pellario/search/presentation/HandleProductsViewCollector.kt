/*
 * Maps the refresh state of the paged search results to which views are visible: a spinner while
 * loading, an empty-results layout with the query in its message, or the results list with its
 * header. Each branch that acts also emits to the fragment's loadingFlow, false unless results are
 * shown. showResults reads counts from the first loaded item and fills the results title and sort
 * button.
 */
package sa.pellario.search.presentation

import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R

internal suspend fun handleProductsView(
    fragment: SearchFragment,
    state: CombinedLoadStates,
) {
    // Only the refresh state is read, so append and prepend loads at the list ends leave the views
    // unchanged.
    val status = state.refresh
    // Branches are tried in order; an Error refresh, or a finished load with no items and an empty
    // query, matches none and changes nothing.
    when {
        // Finished with no products for a non-empty query.
        status is LoadState.NotLoading && fragment.productsAdapter.itemCount == 0 && fragment.viewModel.query.isNotEmpty() -> {
            fragment.loadingFlow.emit(false)
            fragment.binding.progressBar.setVisibility(View.GONE)
            fragment.binding.rvLatestKeywords.setVisibility(View.GONE)
            fragment.binding.resultsContainer.setVisibility(View.GONE)
            fragment.binding.rvSearchResults.setVisibility(View.GONE)
            fragment.binding.emptySearchLayout.setVisibility(View.VISIBLE)
            // The button shows only when the current store allows custom products; a null store hides it.
            fragment.binding.btnAddProduct.setVisibility(if (fragment.viewModel.currentStore?.allowAddCustomProduct == true) View.VISIBLE else View.GONE)
            fragment.binding.searchResultsInfo.setVisibility(View.GONE)
            val errorMessage = fragment.getString(R.string.no_product_search_result, fragment.viewModel.query)
            fragment.binding.noResultsText.text = errorMessage
        }
        // Any loaded items show the results whatever the query, so this branch does not check it.
        status is LoadState.NotLoading && fragment.productsAdapter.itemCount > 0 -> {
            fragment.binding.progressBar.setVisibility(View.GONE)
            fragment.binding.rvLatestKeywords.setVisibility(View.GONE)
            fragment.binding.resultsContainer.setVisibility(View.VISIBLE)
            fragment.binding.searchResultsInfo.setVisibility(View.VISIBLE)
            fragment.binding.rvSearchResults.setVisibility(View.VISIBLE)
            // True is emitted only here, after the results views are made visible.
            fragment.loadingFlow.emit(true)
            showResults(fragment)
        }
        // The empty layout is hidden here as well as in showResults; only the no-results branch
        // shows it.
        status is LoadState.Loading -> {
            fragment.loadingFlow.emit(false)
            fragment.binding.progressBar.setVisibility(View.VISIBLE)
            fragment.binding.rvLatestKeywords.setVisibility(View.GONE)
            fragment.binding.resultsContainer.setVisibility(View.GONE)
            fragment.binding.rvSearchResults.setVisibility(View.GONE)
            fragment.binding.emptySearchLayout.setVisibility(View.GONE)
        }
        else -> Unit
    }
}

/**
 * Works from the adapter's current snapshot, so an empty snapshot sets both counts to 0.
 */
private fun showResults(fragment: SearchFragment) {
    fragment.binding.emptySearchLayout.setVisibility(View.GONE)
    val items = fragment.productsAdapter.snapshot().items
    // Both counts come from the first item alone; for example, a first item whose totalCount
    // returns 42 sets listPosition to 42, and the title is then built from the text "42".
    fragment.listPosition = if (items.isEmpty()) 0 else items[0].totalCount()
    fragment.cartCount = if (items.isEmpty()) 0 else items[0].cartCount()
    fragment.motionLayoutCanScroll()
    fragment.binding.resultsTitle.setText(
        if (AppController.showItemCount) {
            String.format(fragment.getString(R.string.items), fragment.listPosition.toString())
        } else {
            fragment.getString(R.string.products)
        },
    )
    // The sort button follows the global showResultsOptions flag, not anything in the results.
    fragment.binding.sortBtn.setVisibility(if (AppController.showResultsOptions) View.VISIBLE else View.GONE)
}
