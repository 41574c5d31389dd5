/*
 * Tests the download, abort and background-fetch APIs through an ApisManager that apis() builds.
 * One DownloadModule is shared with TaskAbortApi, so an abort can reach tasks the module started.
 * The first test downloads from the local Backend, then aborts a slow download from a
 * MockWebServer, then sends a bad URL. The second test shows a background fetch token set under
 * one appId is read back for that appId and not found for another. The After method stops both
 * servers.
 */
package com.syvonix.lib.applet

import backend.Backend
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.api.task.BackgroundFetchModule
import com.syvonix.lib.applet.api.task.DownloadModule
import com.syvonix.lib.applet.api.task.TaskAbortApi
import com.syvonix.lib.applet.appletdir.AppletTempDirProvider
import com.syvonix.lib.applet.client.FinStoreConfig
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.awaitUntil

/** downloadFile saves the backend's answer to a temp file; taskAbort stops a running download. */
@RunWith(RobolectricTestRunner::class)
class DownloadFileTest {
    private val backend = Backend().start()
    private val slowServer = MockWebServer()

    @After
    fun stop() {
        backend.stop()
        slowServer.shutdown()
    }

    /**
     * Each call makes a new ApisManager and new modules, so the token found in the second test is
     * not kept in a module instance.
     */
    private fun apis(host: TestHost) = ApisManager().apply {
        val downloads = DownloadModule(host)
        add(downloads)
        // TaskAbortApi gets the same downloads instance that was added above.
        add(TaskAbortApi(host.activity, null, downloads, null))
        add(BackgroundFetchModule(host))
    }

    @Test
    fun aFileIsDownloadedAndARunningTaskAborts() {
        val host = TestHost()
        val apis = apis(host)
        val answers = Answers()

        apis.invokeAsync("downloadFile", """{"url":"${backend.url}countries","taskId":"t1"}""", answers)
        awaitUntil { answers.ok.isNotEmpty() }
        val done = answers.ok.single()!!
        val file = File(AppletTempDirProvider.createByAppConfig(host.activity, host.appConfig).getDirForWrite(),
            done.getString("tempFilePath").removePrefix("finfile://"))
        assertEquals(200, done.getInt("statusCode"))
        assertTrue(JSONObject(file.readText()).getJSONObject("result").getJSONArray("countries").length() > 0)
        // The profile's receivedBytedCount is expected to exceed the saved file's length.
        assertTrue(done.getJSONObject("profile").getLong("receivedBytedCount") > file.length())

        // 4096 bytes at 64 bytes per second take about 64 seconds, so the download is still
        // running when the abort arrives.
        slowServer.enqueue(MockResponse().setBody("x".repeat(4096)).throttleBody(64, 1, TimeUnit.SECONDS))
        apis.invokeAsync("downloadFile", """{"url":"${slowServer.url("/big.bin")}","taskId":"t2"}""", answers)
        // takeRequest blocks until the download's request reaches the server, so the abort cannot
        // come before the task starts.
        slowServer.takeRequest()
        // type and taskId together pick out the t2 download.
        apis.invokeAsync("taskAbort", """{"type":"downloadFile","taskId":"t2"}""", answers)
        awaitUntil { answers.failed.isNotEmpty() }
        assertEquals("downloadFile:fail abort", answers.failed.single()!!.getString("errMsg"))

        apis.invokeAsync("downloadFile", """{"url":"not a url"}""", answers)
        // No wait comes before this check, so the invalid-url failure is already recorded when
        // invokeAsync returns.
        assertEquals("downloadFile:fail invalid url", answers.failed.last()!!.getString("errMsg"))
    }

    @Test
    fun aBackgroundFetchTokenIsKeptPerApplet() {
        val host = TestHost().apply { finAppInfo.finStoreConfig = FinStoreConfig(apiServer = backend.url) }
        val answers = Answers()
        apis(host).invokeAsync("setBackgroundFetchToken", """{"token":"tk1"}""", answers)
        apis(host).invokeAsync("getBackgroundFetchToken", "{}", answers)
        // fetchType "later" gets the invalid fetchType failure asserted below.
        apis(host).invokeAsync("getBackgroundFetchData", """{"fetchType":"later"}""", answers)
        // Same store config, different appId: only the applet id differs, and its token lookup
        // fails.
        apis(TestHost("other").apply { finAppInfo.finStoreConfig = host.finAppInfo.finStoreConfig })
            .invokeAsync("getBackgroundFetchToken", "{}", answers)

        assertEquals("tk1", answers.ok.last()!!.getString("token"))
        assertEquals(listOf("getBackgroundFetchData:fail invalid fetchType", "getBackgroundFetchToken:fail token not found"),
            answers.failed.map { it!!.getString("errMsg") })
    }
}
