/*
 * Reads the content cards from GetContentCardsUseCase, keeps those the filter passes up to
 * maxCards, and lists their text while the loading flow's last value is true. A card's text
 * depends on its type, and a tap wraps the card's link in a URI action for the caller.
 */
package contentcards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.net.toUri
import com.braze.enums.Channel
import com.braze.models.cards.Card
import com.braze.models.cards.CaptionedImageCard
import com.braze.models.cards.ShortNewsCard
import com.braze.models.cards.TextAnnouncementCard
import com.braze.ui.actions.IAction
import com.braze.ui.actions.UriAction
import kotlinx.coroutines.flow.Flow
import uj.GetContentCardsUseCase

/**
 * The first [maxCards] content cards the filter keeps, shown while [loadingFlow] last said true (hidden while it
 * says false); [onCardsDisplayed] is told which cards show, and a tap hands the card's link to [onCardAction].
 */
@Composable
fun ContentCardsBanner(
    loadingFlow: Flow<Boolean>,
    filter: (Card) -> Boolean,
    onCardAction: (Card, IAction) -> Boolean,
    modifier: Modifier = Modifier,
    maxCards: Int = 1,
    onCardsDisplayed: (List<Card>) -> Unit = {},
) {
    val context = LocalContext.current.applicationContext
    // remember keeps one flow across recompositions, so the use case is invoked once while the
    // composable stays in place. Until it emits, the list is empty.
    val allCards by remember { GetContentCardsUseCase(context)() }.collectAsState(emptyList())
    // Starts false, so nothing shows until the flow first emits true.
    val shown by loadingFlow.collectAsState(false)
    val cards = if (shown) allCards.filter(filter).take(maxCards) else emptyList()
    // Runs again whenever the shown list changes, including to an empty list when hidden, so the
    // caller hears about each set that is displayed.
    LaunchedEffect(cards) { onCardsDisplayed(cards) }
    Column(modifier) {
        cards.forEach { card ->
            val text = when (card) {
                is TextAnnouncementCard -> "${card.title.orEmpty()}\n${card.description}"
                is CaptionedImageCard -> "${card.title}\n${card.description}"
                is ShortNewsCard -> "${card.title.orEmpty()}\n${card.description}"
                else -> card.url.orEmpty()
            }
            BasicText(text, Modifier.clickable {
                // A card without a link does nothing on tap. The action keeps the card's web-view
                // flag and the content-card channel, and the callback's Boolean result is not used
                // here.
                card.url?.let { onCardAction(card, UriAction(it.toUri(), null, card.openUriInWebView, Channel.CONTENT_CARD)) }
            })
        }
    }
}
