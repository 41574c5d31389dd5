package sa.pellario.search.presentation

import com.braze.models.cards.Card
import com.braze.ui.actions.IAction
import com.braze.ui.actions.UriAction

internal class CardActionHandler(private val fragment: SearchFragment) : (Card, IAction) -> Boolean {
    override fun invoke(card: Card, action: IAction): Boolean {
        // Only UriAction actions give a URI; any other action is ignored.
        val uri = (action as? UriAction)?.uri
        if (uri != null) {
            fragment.openDynamicLink(uri.toString())
        }
        // The action is always reported as handled, even when no URI was found.
        return true
    }
}
