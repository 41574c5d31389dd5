package com.syvonix.lib.applet

import android.Manifest
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.modules.ext.withReadMediaPermission
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A screen's media permission check: a denial is told as one, a denial the system will not ask about again as such, a grant runs the job. */
@RunWith(RobolectricTestRunner::class)
class PermissionCheckTest {

    private val permission = Manifest.permission.READ_MEDIA_IMAGES

    /** What a screen's check tells once the user answers [granted] (null: no question is put). */
    private fun check(granted: Boolean?, rationale: Boolean = false): String {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var told = "nothing"
        activity.withReadMediaPermission(2, { told = "granted" }, { told = "denied" }, { told = "never again" })
        if (granted != null) {
            shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permission, rationale)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(permission), request.requestedPermissions.toList())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        }
        return told
    }

    @Test
    fun eachAnswerGoesToItsCallback() {
        assertEquals("denied", check(false, rationale = true))
        assertEquals("never again", check(false))
        assertEquals("granted", check(true))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission)
        assertEquals("granted", check(null))
    }
}
