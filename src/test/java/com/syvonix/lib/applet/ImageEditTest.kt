package com.syvonix.lib.applet

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.syvonix.lib.applet.modules.mediaviewer.ImageEditeActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The image editor: a picture is turned or clipped to a fixed scale and saved to the applet's folder; cancel answers cancelled. */
@RunWith(RobolectricTestRunner::class)
class ImageEditTest {

    /**
     * The applet's cache folder is created if it is missing and doubles as the editor's output
     * folder.
     */
    private val cacheDir = File(RuntimeEnvironment.getApplication().cacheDir, "edit-demo").apply { mkdirs() }

    /** The editor as the applet's page starts it, for a 400x300 picture. */
    private fun open(mode: String, scale: String = ""): Activity {
        // The picture is written again on each open, so every editor starts from the same 400x300
        // image.
        val picture = File(cacheDir, "picture.png").apply {
            outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageEditeActivity::class.java)
            .putExtra("EXTRA_APP_ID", "edit-demo").putExtra(ImageEditeActivity.EXTRA_FILE_PATH, picture.path)
            .putExtra(ImageEditeActivity.EXTRA_IMG_FILE_CACHE_DIR, cacheDir.path)
            .putExtra(ImageEditeActivity.EXTRA_IMG_EDITE_MODE, mode).putExtra(ImageEditeActivity.EXTRA_IMG_CROP_SCALE, scale)
        // setup carries the activity through create, start and resume before the clicks.
        return Robolectric.buildActivity(ImageEditeActivity::class.java, intent).setup().get()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** The saved picture's size as the result tells it and as the file holds it. */
    private fun Activity.savedSize(): String {
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        val result = shadowOf(this).resultIntent
        val file = File(result.getStringExtra(ImageEditeActivity.EXTRA_FILE_ABSOLUTE_PATH)!!)
        assertEquals("finfile://${file.name}", result.getStringExtra(ImageEditeActivity.EXTRA_TEMP_FILE_PATH))
        val saved = BitmapFactory.decodeFile(file.path)
        // The extras are read with 0 as the default, so a missing extra makes the sizes differ.
        assertEquals("${saved.width}x${saved.height}", "${result.getIntExtra("imageWith", 0)}x${result.getIntExtra("imageHeight", 0)}")
        return "${saved.width}x${saved.height}"
    }

    @Test
    fun aTurnedPictureIsSavedWhenDone() {
        val editor = open(ImageEditeActivity.EDITE_MODE_UNFIXED_CROP)
        // Enters edit mode and rotates once: the 400x300 picture becomes 300x400 once accepted.
        editor.click(R.id.iv_edit)
        editor.click(R.id.iv_rotate)
        editor.click(R.id.iv_done)
        // Accepting returns to the show panel, from which tv_done saves the picture and finishes.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.ll_image_show).visibility)
        editor.click(R.id.tv_done)
        assertEquals(true, editor.isFinishing)
        assertEquals("300x400", editor.savedSize())
    }

    @Test
    fun aFixedCropIsClippedToItsScaleAndCancelAnswersCancelled() {
        // Fixed mode opens straight into the edit panel; a 1x1 scale on 400x300 clips to the
        // largest square, 300x300.
        val cropper = open(ImageEditeActivity.EDITE_MODE_FIXED_CROP, ImageEditeActivity.EDITE_FIXED_SIZE_1X1)
        assertEquals(View.VISIBLE, cropper.findViewById<View>(R.id.ll_image_edit).visibility)
        cropper.click(R.id.iv_done)
        assertEquals("300x300", cropper.savedSize())

        val cancelled = open(ImageEditeActivity.EDITE_MODE_FIXED_CROP, ImageEditeActivity.EDITE_FIXED_SIZE_16X9)
        // Cancel in fixed mode finishes with RESULT_CANCELED.
        cancelled.click(R.id.iv_cancel)
        assertEquals(true, cancelled.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
    }

    @Test
    fun aCancelledReEditKeepsTheAcceptedCrop() {
        val editor = open(ImageEditeActivity.EDITE_MODE_UNFIXED_CROP)
        editor.click(R.id.iv_edit)
        editor.click(R.id.iv_rotate)
        editor.click(R.id.iv_done)
        // Re-editing and then cancelling returns to the show panel and keeps the rotation that was
        // already accepted, so the save is still 300x400.
        editor.click(R.id.iv_edit)
        editor.click(R.id.iv_cancel)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.ll_image_show).visibility)
        editor.click(R.id.tv_done)
        assertEquals("300x400", editor.savedSize())
    }
}
