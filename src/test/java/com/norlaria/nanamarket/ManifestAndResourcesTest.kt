package com.norlaria.nanamarket

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The build's end to end check: Robolectric runs the app's own manifest and the resources aapt compiled. */
@RunWith(RobolectricTestRunner::class)
class ManifestAndResourcesTest {

    @Test
    fun appManifestAndItsResourcesLoad() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AppController)
        assertEquals("com.norlaria.nanamarket", app.packageName)
        assertEquals("Nana", app.getString(R.string.app_name))
        assertEquals(R.style.AppTheme, app.applicationInfo.theme)
    }
}
