/*
 * Builds ForgroundDeepLinkActivity with a link in its DEEP_LINK extra, lets the main looper run,
 * and reads the next activity it started. link makes a business-sector link for a given id, and
 * opened does the idle-then-read step; a null from opened means nothing was started. No backend or
 * address is set up here, so each link is handled from its own parameters, and the store and
 * product links are expected to open nothing.
 */
package com.norlaria.nanamarket.cloudMessaging

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.norlaria.nanamarket.dynamicdeeplink.ForgroundDeepLinkActivity
import locale.LocaleProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.norlaria.nanamarket.user.view.InviteFriendsReferralActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sa.pellario.home.presentation.HomeActivity

/** A push's deep link opened in the foreground: ForgroundDeepLinkActivity hands it to the link handling. */
@RunWith(RobolectricTestRunner::class)
class PushDeepLinkTest {

    /**
     * The id goes straight into the query, so link("7") gives sectorId=7.
     */
    private fun link(sectorId: String) = Intent(RuntimeEnvironment.getApplication(), ForgroundDeepLinkActivity::class.java)
        .putExtra("DEEP_LINK", "https://nana.sa/link?action=business_sector&sectorId=$sectorId")

    /**
     * Idling first runs the work posted to the main looper; without it a link handled there would
     * not have started its activity yet.
     */
    private fun opened(activity: Activity): Intent {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun aBusinessSectorLinkOpensHome() {
        // A business_sector link starts HomeActivity with the sector id in BUSINESS_SECTOR.
        val next = opened(Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java, link("7")).setup().get())
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        assertEquals("7", next.getStringExtra("BUSINESS_SECTOR"))
    }

    @Test
    fun aLaterPushsLinkIsHandledByTheOpenScreen() {
        // The controller is kept so that a second intent reaches the same activity instance.
        val controller = Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java, link("7")).setup()
        opened(controller.get())
        // newIntent hands the second link to the screen already running, as a later push does; the
        // check expects sector 9, not the first link's 7.
        controller.newIntent(link("9"))
        assertEquals("9", opened(controller.get()).getStringExtra("BUSINESS_SECTOR"))
    }

    @Test
    fun anInviteOrAWebPageLinkOpensItsScreenAndTheLinkScreenCloses() {
        val invite = Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ForgroundDeepLinkActivity::class.java).putExtra("DEEP_LINK", "https://nana.sa/link?action=invite")).setup().get()
        // The invite link opens the referral screen, and the link screen then finishes itself.
        assertEquals(InviteFriendsReferralActivity::class.java.name, opened(invite).component?.className)
        assertTrue(invite.isFinishing)

        val page = Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ForgroundDeepLinkActivity::class.java)
            .putExtra("DEEP_LINK", "https://nana.sa/link?action=webview&token=false&url=https%3A%2F%2Fnana.sa%2Foffers")).setup().get()
        assertEquals("https://nana.sa/offers", opened(page).getStringExtra("URL"))
    }

    /** A user who has not chosen an address yet: a product or store link, or a category link naming its store, opens nothing. */
    @Test
    fun withNoActiveAddressAProductOrAStoresCategoryLinkOpensNothing() {
        // Each query gets its own link screen, and each must start nothing once the looper is
        // idle.
        listOf("action=product&product=P1", "action=store&store=S1", "action=category&cat=C1&store_id=S1").forEach { query ->
            val screen = Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                ForgroundDeepLinkActivity::class.java).putExtra("DEEP_LINK", "https://nana.sa/link?$query")).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(screen).nextStartedActivity)
        }
    }

    @Test
    fun aReferralLinkKeepsItsCodeForTheSignUpAndOpensTheInviteScreen() {
        val referral = Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ForgroundDeepLinkActivity::class.java)
            .putExtra("DEEP_LINK", "https://nana.sa/link?action=referral&referral_code=NANA7")).setup().get()
        assertEquals(InviteFriendsReferralActivity::class.java.name, opened(referral).component?.className)
        // The code is kept in the saved user model, where the sign-up can read it later.
        assertEquals("NANA7", LocaleProvider.getUserModel().referralCode)
    }
}
