/*
 * Forwards a clear-history click, which carries no arguments, to the fragment's handler.
 */
package sa.pellario.search.presentation

internal class HistoryClearClickHandler(private val fragment: SearchFragment) : () -> Unit {
    override fun invoke() {
        fragment.onHistorySearchClearClickListener()
    }
}
