/*
 * Uploads files through NetDiskManager.compatUploadFile to a local Backend started per test, then
 * reads back what the backend stored. The upload helper writes the bytes to a temp file and folds
 * the success or error callback into an (id, error) pair. It then waits on the main looper until
 * that pair is set.
 */
package com.syvonix.lib.applet

import org.robolectric.RuntimeEnvironment
import backend.Backend
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback
import com.syvonix.lib.applet.netdisk.NetDiskManager
import com.syvonix.lib.applet.netdisk.UploadResponse
import java.io.File
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.awaitOnMainLooper

/** A file goes to the store server's net disk in slices (or whole when one slice holds it) and comes back by its id. */
@RunWith(RobolectricTestRunner::class)
class NetDiskUploadTest {
    private val backend = Backend().start()

    @After
    fun stopBackend() = backend.stop()

    private fun upload(config: FinStoreConfig, bytes: ByteArray): Pair<String?, String?> {
        val file = File.createTempFile("log", ".zip").apply { writeBytes(bytes) }
        var result: Pair<String?, String?>? = null
        NetDiskManager.getInstance().compatUploadFile(RuntimeEnvironment.getApplication(), config, file,
            object : FinSimpleCallback<UploadResponse>() {
                override fun onSuccess(result: UploadResponse) = done(result.id, null)
                override fun onError(code: Int, error: String?) = done(null, "$code $error")
                // Exactly one of the two parts is non-null: the id on success, or "code message"
                // on error.
                fun done(id: String?, error: String?) { result = id to error }
            })
        return awaitOnMainLooper { result }!!
    }

    @Test
    fun aFileIsUploadedInSlicesAndJoined() {
        // With 1000-byte slices, 2500 bytes go up as 1000 + 1000 + 500. The 600-byte file fits in
        // a single slice.
        val config = FinStoreConfig(apiServer = backend.url, uploadSliceSize = 1000)
        val sliced = Random.nextBytes(2500)
        val whole = Random.nextBytes(600)

        val (slicedId, _) = upload(config, sliced)
        val (wholeId, _) = upload(config, whole)
        // Stored files stay readable through netDiskFile after the backend stops, and stopping it
        // makes the later upload fail.
        backend.stop()

        assertArrayEquals(sliced, backend.netDiskFile(slicedId!!))
        assertArrayEquals(whole, backend.netDiskFile(wholeId!!))
        assertEquals(24, slicedId.length)
        // Against the stopped backend, the callback reports code 12000 with this message and no
        // id.
        assertEquals(null to "12000 Network error, please try again later", upload(config, whole))
    }
}
