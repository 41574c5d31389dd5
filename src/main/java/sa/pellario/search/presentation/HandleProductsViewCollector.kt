package sa.pellario.search.presentation

import a4.h_2
import a4.x_2
import android.view.View
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R

internal suspend fun handleProductsView(
    fragment: SearchFragment,
    state: h_2,
) {
    val status = state.a()
    when {
        // Finished with no products for a non-empty query.
        status is x_2.c_2 && fragment.productsAdapter.itemCount == 0 && fragment.viewModel.searchQuery().isNotEmpty() -> {
            fragment.loadingFlow.emit(false)
            fragment.binding.loadingView.setVisibility(View.GONE)
            fragment.binding.suggestionsContainer.setVisibility(View.GONE)
            fragment.binding.resultsContainer.setVisibility(View.GONE)
            fragment.binding.productsRecyclerView.setVisibility(View.GONE)
            fragment.binding.emptyResultsView.setVisibility(View.VISIBLE)
            // The button shows only when store() is non-null and enabled; a null store hides it.
            fragment.binding.emptyResultsButton.setVisibility(if (fragment.viewModel.store()?.isEnabled() == true) View.VISIBLE else View.GONE)
            fragment.binding.resultsHeader.setVisibility(View.GONE)
            // The query fills the placeholder, e.g. "milk" gives the message with "milk" in it.
            val errorMessage = fragment.getString(R.string.no_product_search_result, fragment.viewModel.searchQuery())
            fragment.binding.noResultsText.text = errorMessage
        }
        // This is checked after the empty case, so a blank query with items still lands here.
        status is x_2.c_2 && fragment.productsAdapter.itemCount > 0 -> {
            fragment.binding.loadingView.setVisibility(View.GONE)
            fragment.binding.suggestionsContainer.setVisibility(View.GONE)
            fragment.binding.resultsContainer.setVisibility(View.VISIBLE)
            fragment.binding.resultsHeader.setVisibility(View.VISIBLE)
            fragment.binding.productsRecyclerView.setVisibility(View.VISIBLE)
            fragment.loadingFlow.emit(true)
            showResults(fragment)
        }
        // Any other status falls through to else and leaves every view unchanged.
        status is x_2.a_2 -> {
            fragment.loadingFlow.emit(false)
            fragment.binding.loadingView.setVisibility(View.VISIBLE)
            fragment.binding.suggestionsContainer.setVisibility(View.GONE)
            fragment.binding.resultsContainer.setVisibility(View.GONE)
            fragment.binding.productsRecyclerView.setVisibility(View.GONE)
            fragment.binding.emptyResultsView.setVisibility(View.GONE)
        }
        else -> Unit
    }
}

/**
 * Counts come from the first item only; an empty list sets both to zero.
 */
private fun showResults(fragment: SearchFragment) {
    fragment.binding.emptyResultsView.setVisibility(View.GONE)
    val items = fragment.productsAdapter.v().c()
    // For example, a first item with totalCount 120 later shows "120" in the title.
    fragment.setListPosition(if (items.isEmpty()) 0 else items[0].totalCount())
    fragment.setCartCount(if (items.isEmpty()) 0 else items[0].cartCount())
    fragment.triggerAutoScroll()
    fragment.binding.resultsTitle.setText(
        if (AppController.showItemCount) {
            // This reads the position set above, so setListPosition must run before this line.
            String.format(fragment.getString(R.string.items), fragment.getListPosition().toString())
        } else {
            fragment.getString(R.string.products)
        },
    )
    // The options row follows a global flag, not the current results.
    fragment.binding.resultsOptionsView.setVisibility(if (AppController.showResultsOptions) View.VISIBLE else View.GONE)
}
