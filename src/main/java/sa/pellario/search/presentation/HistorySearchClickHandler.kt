/*
 * Forwards the tapped history search term, unchanged, to the fragment's item click handler.
 */
package sa.pellario.search.presentation

internal class HistorySearchClickHandler(private val fragment: SearchFragment) : (String) -> Unit {
    override fun invoke(item: String) {
        fragment.onHistorySearchItemClickListener(item)
    }
}
