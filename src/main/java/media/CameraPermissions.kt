package media

import android.Manifest
import android.content.Context
import android.net.Uri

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
