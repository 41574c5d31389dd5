package com.syvonix.lib.applet.compress.decompress

import com.syvonix.lib.applet.main.FinAppEnv
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import java.io.File

/**
 * Unpacks the archive a game keeps in its archive place (a plain zip) into the folder it runs from.
 * Other applets' packages are sealed with their password and unpacked by [com.syvonix.lib.applet.utils.FileDownloader].
 */
class Decompressor private constructor() {

    /** 0 when the archive was unpacked, [ERROR_NO_ARCHIVE] when there is none, else [ERROR_UNPACK]. */
    fun makeDecompress(archivePath: String, destDir: String): Int {
        if (!File(archivePath).isFile) return ERROR_NO_ARCHIVE
        return try {
            ZipFile(archivePath).use { it.extractAll(destDir) }
            0
        } catch (e: ZipException) {
            ERROR_UNPACK
        }
    }

    companion object {
        const val ERROR_NO_ARCHIVE = 1
        const val ERROR_UNPACK = 2

        private val shared by lazy { Decompressor() }

        @JvmStatic
        fun getInstance(): Decompressor = shared

        /** True for a running game: games keep their package compressed. */
        @JvmStatic
        fun isSupported(appId: String): Boolean = FinAppEnv.getFinContext(appId)?.finAppInfo?.isGame == true

        /** True for a running game: its package was unpacked from its archive before it started. */
        @JvmStatic
        fun isDecompressed(appId: String): Boolean = isSupported(appId)
    }
}
