package com.syvonix.lib.applet.utils

import android.graphics.Bitmap
import com.syvonix.lib.applet.modules.log.FLog
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object FileUtils {

    /** Writes the bitmap to the file in the given format; false when it could not. */
    @JvmStatic
    fun saveBitmap(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): Boolean = try {
        FileOutputStream(file).use { bitmap.compress(format, quality, it) }
    } catch (e: Exception) {
        FLog.e("FileUtils", "saveBitmap error", e)
        false
    }

    /** Deletes the file or the whole folder at the path. */
    @JvmStatic
    fun deleteFile(path: String?): Boolean = path != null && File(path).deleteRecursively()

    @JvmStatic
    fun delete(path: String?): Boolean = deleteFile(path)

    /** Writes the stream to the file at the path, making its folder, and closes the stream. */
    @JvmStatic
    fun copyToFile(input: InputStream, path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        input.use { ins -> FileOutputStream(file).use { ins.copyTo(it) } }
    }

    /** The file name of an applet's package archive: "<appId>.zip", or the bare app id without [zip]. */
    @JvmStatic
    fun getAppArchiveName(appId: String, zip: Boolean): String = if (zip) "$appId.zip" else appId
}
