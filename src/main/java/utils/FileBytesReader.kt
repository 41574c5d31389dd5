package utils

import android.content.Context
import android.net.Uri
import java.io.IOException

object FileBytesReader {
    /** The whole content behind [uri], or null when it can't be read. */
    fun readBytes(context: Context, uri: Uri?): ByteArray? = try {
        uri?.let { context.contentResolver.openInputStream(it) }?.use { it.readBytes() }
    } catch (e: IOException) {
        null
    } catch (e: SecurityException) {
        null
    }
}
