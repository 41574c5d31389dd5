/*
 * Turns the fragment's shouldShowCard check into a card filter function, judging each card
 * separately.
 */
package sa.pellario.search.presentation

import com.braze.models.cards.Card

internal class CardFilterPredicate(private val fragment: SearchFragment) : (Card) -> Boolean {
    override fun invoke(card: Card): Boolean {
        return fragment.shouldShowCard(card)
    }
}
