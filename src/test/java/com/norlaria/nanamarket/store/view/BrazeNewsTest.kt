package com.norlaria.nanamarket.store.view

import android.app.Activity
import androidx.collection.arrayMapOf
import androidx.navigation.fragment.NavHostFragment
import com.braze.enums.CardKey
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.models.cards.Card
import com.braze.models.cards.TextAnnouncementCard
import com.braze.ui.contentcards.ContentCardsFragment
import com.braze.ui.contentcards.managers.BrazeContentCardsManager
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkViewHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sa.pellario.home.presentation.HomeActivity
import testing.awaitOnMainLooper
import y8.DeepLinkParams
import y8.DeepLinkType

/** The cards link opens the content cards; cards with a type are left out, and a tapped card opens its link. */
@RunWith(RobolectricTestRunner::class)
class BrazeNewsTest {

    /** A card as the Braze SDK hands it over. */
    private fun card(id: String, url: String, extras: Map<String, String>): Card = TextAnnouncementCard(
        JSONObject(mapOf("id" to id, "tp" to "text_announcement", "tt" to "News $id", "ds" to "About $id", "u" to url,
            "ca" to System.currentTimeMillis() / 1000, "ea" to -1, "e" to JSONObject(extras), "uw" to false,
            "v" to false, "cl" to false, "d" to false, "r" to false, "p" to false, "db" to true, "t" to false)),
        CardKey.Provider(true)
    )

    @Test
    fun theCardsLinkListsTheCardsWithoutATypeAndATappedCardOpensItsLink() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeepLinkViewHelper.linkObserver(host).onChanged(Pair(DeepLinkType.Cards, DeepLinkParams(arrayMapOf("action" to "cards"))))
        val news = Robolectric.buildActivity(BrazeNewsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val cards = (news.supportFragmentManager.findFragmentById(R.id.host_nav) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance<ContentCardsFragment>().single()

        val shown = cards.contentCardUpdateHandler!!.handleCardUpdate(ContentCardsUpdatedEvent(
            listOf(card("c1", "https://nana.sa/link?action=business_sector&sectorId=7", emptyMap()),
                card("c2", "https://nana.sa/link?action=business_sector&sectorId=8", mapOf("type" to "promo"))),
            "1001", System.currentTimeMillis() / 1000, false))
        assertEquals(listOf("c1"), shown.map { it.id })

        BrazeContentCardsManager.instance.contentCardsActionListener!!.onContentCardClicked(news, shown.single(), null)
        val opened = awaitOnMainLooper { shadowOf(news).nextStartedActivity }!!
        assertEquals(HomeActivity::class.java.name, opened.component?.className)
        assertEquals("7", opened.getStringExtra("BUSINESS_SECTOR"))
    }
}
