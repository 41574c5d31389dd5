/*
 * Keeps Braze content cards in Compose state: init starts loading, and the use case's flow writes
 * each emitted list into cards, which filterCards reads.
 */
package nana.client.brazeContentCard

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.braze.models.cards.Card
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import uj.GetContentCardsUseCase

class BrazeContentCardViewModel @Inject constructor(
    private val getContentCardsUseCase: GetContentCardsUseCase,
) : ViewModel() {
    val cards = mutableStateOf(listOf<Card>())

    init {
        loadContentCards()
    }

    /**
     * Filters only the list held at call time; later emissions don't change the returned list.
     */
    fun filterCards(predicate: (Card) -> Boolean): List<Card> {
        return cards.value.filter(predicate)
    }

    fun loadContentCards() {
        // Eagerly starts collecting at once in viewModelScope until the ViewModel is cleared; the
        // returned StateFlow is discarded.
        getContentCardsUseCase()
            .onEach { cards.value = it }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    }
}
