package media

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract

/** Picks an image from the gallery; null when nothing was picked. */
class GetContentContract : ActivityResultContract<Unit, Uri?>() {
    override fun createIntent(context: Context, input: Unit) =
        Intent(Intent.ACTION_GET_CONTENT).setType("image/*")

    override fun parseResult(resultCode: Int, intent: Intent?) =
        intent?.data.takeIf { resultCode == Activity.RESULT_OK }
}

/** Takes a photo with the camera app; null when none was taken. */
class TakePictureContract : ActivityResultContract<Unit, Uri?>() {
    override fun createIntent(context: Context, input: Unit) = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

    override fun parseResult(resultCode: Int, intent: Intent?) =
        intent?.data.takeIf { resultCode == Activity.RESULT_OK }
}

/** What taking a profile photo asks for. */
object CameraPermissions {
    fun permissions() = arrayOf(Manifest.permission.CAMERA)
}

object FileBytesReader {
    /** The content's bytes, or null when it can't be read. */
    fun readBytes(context: Context, uri: Uri): ByteArray? =
        try {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            null
        }
}
