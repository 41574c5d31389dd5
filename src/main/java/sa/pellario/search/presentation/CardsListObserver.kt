/*
 * Turns the scroll transition of the motion layout on only while the card list is non-empty, and
 * rewinds the layout when it is fully advanced.
 */
package sa.pellario.search.presentation

import com.braze.models.cards.Card
import com.norlaria.nanamarket.R

internal class CardsListObserver(private val fragment: SearchFragment) : (List<Card>) -> Unit {
    override fun invoke(cards: List<Card>) {
        val hasCards = cards.isNotEmpty()
        if (hasCards) {
            fragment.binding.motionLayout.getTransition(R.id.scrollTransition).isEnabled = true
            // A progress of 1.0 is the end state, so setting it to 0.0 puts the layout back at its
            // start when cards are present.
            if (fragment.binding.motionLayout.getProgress() == 1.0f) {
                fragment.binding.motionLayout.setProgress(0.0f)
            }
        } else {
            fragment.binding.motionLayout.getTransition(R.id.scrollTransition).isEnabled = false
        }
    }
}
