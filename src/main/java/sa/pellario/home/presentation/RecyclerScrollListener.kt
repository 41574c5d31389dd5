/*
 * Scroll listener that asks the fragment to refresh its visible items after every onScrolled
 * callback, whatever the direction.
 */
package sa.pellario.home.presentation

import androidx.recyclerview.widget.RecyclerView

class RecyclerScrollListener(private val fragment: HomeFragment) : RecyclerView.OnScrollListener() {

  override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    super.onScrolled(recyclerView, dx, dy)
    fragment.refreshVisibleItems()
  }
}
