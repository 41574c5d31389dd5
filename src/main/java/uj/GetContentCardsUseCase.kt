/*
 * Turns Braze's callback subscription into a cold Flow. Each collector registers its own
 * subscriber, then asks for a refresh from the cache so a first list arrives. The subscriber is
 * removed when collection stops.
 */
package uj

import android.content.Context
import com.braze.Braze
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.IEventSubscriber
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The content cards the Braze SDK holds, again on each update, starting from its cache. */
class GetContentCardsUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    operator fun invoke(): Flow<List<com.braze.models.cards.Card>> = callbackFlow {
        val braze = Braze.getInstance(context)
        val subscriber = IEventSubscriber<ContentCardsUpdatedEvent> { trySend(it.allCards) }
        braze.subscribeToContentCardsUpdates(subscriber)
        // The refresh is requested only after subscribing, so the update event it triggers reaches
        // this subscriber.
        braze.requestContentCardsRefreshFromCache()
        awaitClose { braze.removeSingleSubscription(subscriber, ContentCardsUpdatedEvent::class.java) }
    }
}
