package contentcards

import com.braze.events.ContentCardsUpdatedEvent
import com.braze.models.cards.Card
import com.braze.ui.contentcards.handlers.DefaultContentCardsUpdateHandler

/** The content cards Braze's default handling keeps and orders, less those the filter turns away. */
class FilteredContentCardsUpdateHandler(private val filter: (Card) -> Boolean) : DefaultContentCardsUpdateHandler() {
    override fun handleCardUpdate(event: ContentCardsUpdatedEvent): List<Card> = super.handleCardUpdate(event).filter(filter)
}
