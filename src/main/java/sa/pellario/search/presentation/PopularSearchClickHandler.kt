/*
 * Forwards the tapped popular search term, unchanged, to the fragment's item click handler.
 */
package sa.pellario.search.presentation

internal class PopularSearchClickHandler(private val fragment: SearchFragment) : (String) -> Unit {
    override fun invoke(item: String) {
        fragment.onPopularSearchItemClickListener(item)
    }
}
