/*
 * Tests the camera component's embedded widget client, with a Robolectric shadow standing in for
 * android.hardware.Camera. The shadow records which camera began previewing, so the test can reach
 * it and hand it frames. insertCamera makes the client through EmbeddedManager for a TestPageCore,
 * gives it a surface and a rect, and answers the alert dialog that then appears. The chosen button
 * decides the outcome. setUp runs before each test: it clears the static previewing field,
 * registers camera 0 and grants the CAMERA permission.
 */
package com.syvonix.lib.applet

import android.Manifest
import android.content.DialogInterface
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.Surface
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.page.components.embedded.EmbeddedManager
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCamera

/** A camera component the page's web view lays in its own layer: its client opens the device's camera and tells the page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraComponentTest.DeviceCamera::class])
class CameraComponentTest {

    /** The device's back camera; the test hands its preview frames. */
    @Suppress("DEPRECATION")
    @Implements(Camera::class)
    class DeviceCamera : ShadowCamera() {
        /**
         * Shared across all shadow instances and all tests, so setUp must reset it or one test's
         * camera would leak into the next.
         */
        companion object {
            var previewing: DeviceCamera? = null
        }

        /**
         * super keeps ShadowCamera's own preview bookkeeping; only after it is this camera
         * recorded.
         */
        @Implementation
        override fun startPreview() {
            super.startPreview()
            previewing = this
        }

        /**
         * Read from the shadow's parameters, so a test frame can be sized to whatever preview size
         * the camera reports.
         */
        fun previewSize(): Camera.Size = getParameters().previewSize
    }

    private val page = TestPageCore()
    private val widget = TestWidget

    @Before
    fun setUp() {
        FinAppEnv.setup(FinAppConfig(), false)
        DeviceCamera.previewing = null
        // One camera, id 0, with a default CameraInfo.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        // With the Android permission already granted, the button pressed in the dialog alone
        // decides between ok and "auth deny".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * answer is a DialogInterface button id, such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private fun insertCamera(answer: Int): IEmbeddedWidgetClient {
        // cameraId "cam1" matches the event name pageEvents filters on,
        // custom_event_embedded_cam1.
        val client = EmbeddedManager(page).createWidgetClient(
            "camera", mapOf("data" to """{"cameraId":"cam1","webviewId":3,"frameSize":"small"}"""), widget
        )!!
        client.onSurfaceCreated(Surface(SurfaceTexture(0)))
        client.onRectChanged(Rect(0, 0, 160, 120))
        // Idling the main looper runs the posted work that shows the dialog; without it
        // getLatestAlertDialog would find nothing.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick()
        // A second idle lets the work that follows the click run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return client
    }

    private fun pageEvents() = page.events.filter { it.first == "custom_event_embedded_cam1" }.map { it.second.getString("errMsg") }

    @Test
    fun anInsertedCameraOpensAndSendsItsFramesToThePage() {
        insertCamera(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("insertCamera:ok"), pageEvents())

        val camera = DeviceCamera.previewing!!
        val size = camera.previewSize()
        // width * height * 3 / 2 bytes is one 4:2:0 frame; a 640 by 480 preview would take 460800
        // bytes.
        camera.invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) { 100 })
        // The frame's width and height are read from the last message the host sent.
        val (event, frame) = page.host.sent.last()
        assertEquals("cameraFrameListener", event)
        assertEquals(size.width, frame.getInt("width"))
        assertEquals(size.height, frame.getInt("height"))
    }

    @Test
    fun aRefusedCameraIsToldAndNotOpened() {
        insertCamera(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("insertCamera:fail auth deny"), pageEvents())
        // previewing stays null because startPreview was never called after a refusal.
        assertNull(DeviceCamera.previewing)
    }

    @Test
    fun theCameraPausesWhileItsPageIsAwayAndStopsWithTheComponent() {
        val client = insertCamera(DialogInterface.BUTTON_POSITIVE)
        val camera = DeviceCamera.previewing!!
        // Leaving the page with navigateTo stops the preview; coming back with navigateBack
        // restarts it on the same camera object.
        page.notifyPageClose("navigateTo")
        assertFalse(camera.isPreviewing)
        page.notifyPageOpen("navigateBack")
        assertTrue(camera.isPreviewing)

        // Destroying the client releases the camera itself, not just its preview.
        client.onDestroy()
        assertTrue(camera.isReleased)
    }
}
