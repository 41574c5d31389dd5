/*
 * Opens CaptureActivity under Robolectric with the CodeCamera shadow registered, whose code field
 * sets what the camera reports, and reads the activity's result. Before each test the shadow is
 * installed and camera permission granted; after each test the code is cleared. The scan path
 * needs the preview to get its surface before frames arrive, so that test hands the TextureView a
 * surface and fires its listener. The picture path answers the picker the activity started for a
 * result with a blank PNG file.
 */
package com.syvonix.lib.applet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.net.Uri
import android.view.TextureView
import android.view.View
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.syvonix.lib.applet.modules.barcode.CaptureActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testing.CodeCamera
import testing.awaitUntil

/** The code scanner: the code the camera sees is the screen's result; a picked picture without a code is told; back answers cancelled. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CodeCamera::class])
class ScanCodeTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun camera() {
        // Runs before each test, so setup of the activity finds the shadow installed and the
        // permission granted.
        CodeCamera.install()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun lookAway() {
        // The code is held on CodeCamera itself, not per test, so clearing it keeps one test's
        // code from reaching the next.
        CodeCamera.code = null
    }

    // Robolectric's media player has no beep to play
    private fun open(): Activity = Robolectric.buildActivity(CaptureActivity::class.java,
        Intent(app, CaptureActivity::class.java).putExtra(Intents.Scan.BEEP_ENABLED, false)).setup().get()

    @Test
    fun theCodeTheCameraSeesIsTheResult() {
        CodeCamera.code = "https://example.com/applet?id=42"
        val scanner = open()
        // the window hands the preview its surface, as the system does once it shows
        val preview = scanner.findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView).barcodeView.getChildAt(0) as TextureView
        val surface = SurfaceTexture(0)
        preview.setSurfaceTexture(surface)
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(surface, 480, 640)

        // The activity finishes by itself once it has a code; awaitUntil polls for that.
        awaitUntil { scanner.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        val result = shadowOf(scanner).resultIntent
        // Result and scan type are joined so that one assertion checks both, with the type
        // QR_CODE.
        assertEquals("https://example.com/applet?id=42 QR_CODE", result.getStringExtra("result") + " " + result.getStringExtra("scanType"))
    }

    @Test
    fun aPictureWithoutACodeIsToldAndBackAnswersCancelled() {
        val scanner = open()
        // The select-image button starts a picker for a result, which is read back as the next
        // started activity.
        scanner.findViewById<View>(R.id.selectImageIv).performClick()
        val picker = shadowOf(scanner).nextStartedActivityForResult
        // A 64 by 64 bitmap with nothing drawn, saved as PNG, gives a picture with no code in it.
        val blank = File(app.cacheDir, "blank.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The picker's answer comes back with the blank file's URI, as the system would return it.
        shadowOf(scanner).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(blank)))
        awaitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.fin_applet_scan_image_failed), ShadowToast.getTextOfLatestToast())
        // A picture without a code leaves the scanner open.
        assertFalse(scanner.isFinishing)

        // Back finishes the screen with RESULT_CANCELED rather than a result.
        scanner.findViewById<View>(R.id.backIv).performClick()
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).resultCode)
    }
}
