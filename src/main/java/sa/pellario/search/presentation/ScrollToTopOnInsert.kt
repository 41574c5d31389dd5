/*
 * Scrolls the results list back to the top when the adapter inserts items at position 0; inserts
 * further down leave the scroll where it is.
 */
package sa.pellario.search.presentation

import androidx.recyclerview.widget.RecyclerView

class ScrollToTopOnInsert(private val fragment: SearchFragment) : RecyclerView.AdapterDataObserver() {
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        if (positionStart == 0) {
            fragment.binding.rvSearchResults.scrollToPosition(0)
        }
    }
}
