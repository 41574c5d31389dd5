/*
 * Keeps only Braze cards whose extras lack a "type" key.
 */
package com.norlaria.nanamarket.store.view

import com.braze.models.cards.Card

internal object NoTypeFilter : Function1<Card, Boolean> {
    override fun invoke(card: Card): Boolean {
        return !card.extras.containsKey("type")
    }
}
