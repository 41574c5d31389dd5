package com.norlaria.nanamarket.cloudMessaging

import android.content.Intent
import android.os.Looper
import com.norlaria.nanamarket.dynamicdeeplink.ForgroundDeepLinkActivity
import org.junit.Assert.assertEquals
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

    @Test
    fun aBusinessSectorLinkOpensHome() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ForgroundDeepLinkActivity::class.java)
            .putExtra("DEEP_LINK", "https://nana.sa/link?action=business_sector&sectorId=7")
        val activity = Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        assertEquals("7", next.getStringExtra("BUSINESS_SECTOR"))
    }
}
