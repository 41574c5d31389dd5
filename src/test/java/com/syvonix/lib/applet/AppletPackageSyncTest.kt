/*
 * Runs AppSyncManager.sync against a TestHost whose FinAppInfo points at a zip built on the spot,
 * then reads the unpacked entry from the host package manager's unzip dir. The archive helper
 * seals one entry with a password that defaults to HashUtils.hash of "miniprogram" plus the appId;
 * a wrong password stands for a package that can't be opened. The sync helper blocks until the
 * callback answers, and on success without a packages list it also waits for the unzip record.
 * Changing finAppInfo.md5 between syncs is what decides whether the package is unpacked again.
 */
package com.syvonix.lib.applet

import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.rest.model.Package
import com.syvonix.lib.applet.sync.AppSyncManager
import com.syvonix.lib.applet.utils.HashUtils
import com.syvonix.lib.applet.utils.StorageUtil
import java.io.File
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.awaitUntil

/** An applet's downloaded package is unpacked into its unzip dir and recorded; what can't be unpacked is refused. */
@RunWith(RobolectricTestRunner::class)
class AppletPackageSyncTest {

    /**
     * These bytes are the archive's only entry and what every test compares the unpacked file
     * against.
     */
    private val page = "<view>hello</view>".toByteArray()

    /** A package archive as the applet's server seals it: a zip with the applet's password. */
    private fun archive(host: TestHost, password: String = HashUtils.hash("miniprogram${host.appId}")): String {
        // The nanoTime suffix gives each call a new path, so a test that builds a second archive
        // for the same applet gets a separate file.
        val file = File(host.activity.cacheDir, "${host.appId}-${System.nanoTime()}.zip")
        // ZIP_STANDARD encryption on a single entry at pages/index/index.wxml, the same relative
        // path the tests read back under the unzip dir.
        val params = ZipParameters().apply {
            isEncryptFiles = true
            encryptionMethod = EncryptionMethod.ZIP_STANDARD
            fileNameInZip = "pages/index/index.wxml"
        }
        ZipFile(file, password.toCharArray()).use { it.addStream(page.inputStream(), params) }
        return file.absolutePath
    }

    /**
     * Framework version "1.0" and md5 "m1" are the values the sync helper's wait checks the unzip
     * record against.
     */
    private fun host(appId: String) = TestHost(appId).apply {
        finAppInfo.frameworkVersion = "1.0"
        finAppInfo.md5 = "m1"
        finAppInfo.appPath = archive(this)
    }

    /** The sync's outcome, once told on the main thread and recorded: null for success, else the error's code. */
    private fun sync(host: TestHost): Int? {
        // A fresh object marks "no answer yet" and is compared by identity, because null already
        // means success.
        val pending = Any()
        var outcome: Any? = pending
        AppSyncManager().sync(host, object : FinSimpleCallback<Any>() {
            override fun onSuccess(result: Any) { outcome = null }
            override fun onError(code: Int, error: String?) { outcome = code }
        })
        awaitUntil { outcome !== pending }
        // With packages null, success also waits until StorageUtil's unzipped info for framework
        // "1.0" and this appId carries the current md5. Only then do the tests read the directory.
        // With a packages list, even an empty one, this wait is skipped.
        if (outcome == null && host.finAppInfo.packages == null) {
            awaitUntil { StorageUtil.getUnzippedInfo(host.activity, "", "1.0", host.appId)?.appMd5 == host.finAppInfo.md5 }
        }
        // By now outcome is either null or the Int code set in onError.
        return outcome as Int?
    }

    @Test
    fun aDownloadedPackageIsUnpackedIntoTheUnzipDir() {
        val host = host("sync1")
        assertEquals(null, sync(host))
        val unzipped = File(host.getAppContext().packageManager.getUnzipDir(), "pages/index/index.wxml")
        assertArrayEquals(page, unzipped.readBytes())
    }

    @Test
    fun anUnchangedPackageIsNotUnpackedAgainAndAChangedOneIs() {
        val host = host("sync2")
        assertEquals(null, sync(host))
        val unzipped = File(host.getAppContext().packageManager.getUnzipDir(), "pages/index/index.wxml")
        // Overwriting the unpacked file shows whether a later sync unpacked again: an untouched
        // "edited" means it did not.
        unzipped.writeText("edited")

        assertEquals(null, sync(host))
        assertEquals("edited", unzipped.readText())

        // With md5 "m1" the second sync left the edit in place; "m2" makes the third sync unpack
        // again and restore the page bytes.
        host.finAppInfo.md5 = "m2"
        assertEquals(null, sync(host))
        assertArrayEquals(page, unzipped.readBytes())
    }

    @Test
    fun aPackageThatCannotBeHadOrOpenedIsRefused() {
        val host = host("sync3")
        // A wrong password gives 13004. Each error code below is compared exactly as sync reports
        // it.
        host.finAppInfo.appPath = archive(host, password = "another")
        assertEquals(13004, sync(host))

        host.finAppInfo.appPath = null
        assertEquals(13015, sync(host))

        // After the failures, a null packages list and a good archive make the same host sync and
        // unpack again.
        host.finAppInfo.packages = emptyList<Package>()
        assertEquals(13017, sync(host))
        host.finAppInfo.packages = null
        host.finAppInfo.appPath = archive(host)
        assertEquals(null, sync(host))
        assertTrue(File(host.getAppContext().packageManager.getUnzipDir(), "pages/index/index.wxml").isFile)
    }

    @Test
    fun aGameIsDecompressedFromTheArchiveItKeeps() {
        // The game's info comes from JSON with isGame true and appType release. No appPath is set
        // until the kept archive exists.
        val host = TestHost("sync4")
        host.finAppInfo = getGSon().fromJson(
            """{"appId":"sync4","appType":"release","isGame":true,"frameworkVersion":"1.0","md5":"m1"}""", FinAppInfo::class.java)
        // The kept archive sits in StorageUtil's archive dir for this appId, type "release" and
        // md5 "m1", named after the appId. It is built without a password, unlike the other tests'
        // archives.
        val kept = File(StorageUtil.getAppArchiveDir(host.activity, "", "sync4", "release", "", "m1"), "sync4.zip")
        kept.parentFile!!.mkdirs()
        ZipFile(kept).use { it.addStream(page.inputStream(), ZipParameters().apply { fileNameInZip = "pages/index/index.wxml" }) }
        host.finAppInfo.appPath = kept.absolutePath
        assertEquals(null, sync(host))
        assertArrayEquals(page, File(host.getAppContext().packageManager.getUnzipDir(), "pages/index/index.wxml").readBytes())
    }
}
