package sa.pellario.search.presentation

import com.appboy.models.cards.Card
import w5.a_2
import w5.c_2

internal class CardActionHandler(private val fragment: SearchFragment) : (Card, a_2) -> Boolean {
    override fun invoke(card: Card, action: a_2): Boolean {
        // Only c_2 actions give a URI; any other action is ignored.
        val uri = (action as? c_2)?.f()
        if (uri != null) {
            fragment.onHistorySearch(uri.toString())
        }
        // The action is always reported as handled, even when no URI was found.
        return true
    }
}
