/*
 * Sends a report of host-app and device details at most once every seven days. scheduleReport
 * reads the last report time from shared preferences and returns early if it is recent. Otherwise
 * it posts a task with a random 2 to 10 second delay, which registers a one-shot idle handler.
 * When the queue goes idle, the handler builds the record and calls uploadRecord. uploadRecord
 * signs the JSON body with SM digests, stores the new report time and enqueues a POST whose
 * outcome ReportCallback ignores.
 */
package com.syvonix.lib.applet.report

import android.app.Application
import android.os.Looper
import android.os.MessageQueue
import android.util.Base64
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import com.syvonix.lib.applet.modules.common.DeviceManager
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.ext.nullToEmpty
import com.syvonix.lib.applet.modules.ext.runWeakTask
import com.syvonix.lib.applet.modules.ext.windowHeight
import com.syvonix.lib.applet.modules.ext.windowWidth
import com.syvonix.lib.applet.modules.report.model.CommonAppInfo
import com.syvonix.lib.applet.modules.report.model.CommonReportRecord
import com.syvonix.lib.applet.modules.report.model.DeviceInfo
import com.syvonix.lib.applet.net.FinHttpManager
import com.syvonix.lib.applet.utils.MainThreadHandler
import com.syvonix.lib.applet.utils.SharedPrefsUtils
import com.syvonix.lib.applet.utils.SmCryptoUtil
import com.syvonix.lib.applet.utils.getAppLabel
import com.syvonix.lib.applet.utils.getAppPackageName
import com.syvonix.lib.applet.utils.getVersionName
import java.util.Locale
import java.util.UUID

class CommonReporter(private val application: Application) {

    private companion object {
        /**
         * Seven days in milliseconds, 604,800,000, which fits in an Int.
         */
        private const val COMMON_REPORT_INTERVAL = 7 * 24 * 60 * 60 * 1000
        private const val SP_LAST_COMMON_REPORT_TIME = "lastCommonReportTime"
        /**
         * Stored with a marker prefix, which decodeConfigValue strips before Base64-decoding the
         * rest.
         */
        private const val ENCODED_BASE_URL = "[Obfu]->aHR0cHM6Ly9hcG0uZmluY2xpcC5jb20="
    }

    private val lastReportTimeStorage = SharedPrefsUtils(
        application,
        SP_LAST_COMMON_REPORT_TIME,
        0L
    )

    /**
     * Read and written through SharedPrefsUtils, so the value survives restarts. The default of 0
     * means no report has been sent yet.
     */
    private var lastReportTime: Long by lastReportTimeStorage

    private val deviceManager by lazy {
        DeviceManager(application)
    }

    private val mediaTypeJson by lazy {
        "application/json; charset=utf-8".toMediaType()
    }

    /**
     * The device screen is written as height*width, so a 2400 by 1080 window gives "2400*1080".
     * The record is stamped with the current time.
     */
    private fun buildRecord(): CommonReportRecord {
        return CommonReportRecord(
            CommonAppInfo(
                appName = application.getAppLabel().nullToEmpty(),
                packageName = application.getAppPackageName().nullToEmpty(),
                versionName = application.getVersionName().nullToEmpty(),
                sdkVersion = "2.49.11"
            ),
            DeviceInfo(
                deviceManager.getDeviceId(),
                "Android",
                android.os.Build.VERSION.RELEASE,
                android.os.Build.BRAND,
                android.os.Build.MODEL,
                "${application.windowHeight()}*${application.windowWidth()}"
            ),
            System.currentTimeMillis()
        )
    }

    fun scheduleReport() {
        // Example: a report sent three days ago returns here, while a stored 0 or one eight days
        // old goes on to schedule.
        if (lastReportTime > 0
            && System.currentTimeMillis() - lastReportTime < COMMON_REPORT_INTERVAL
        ) {
            return
        }
        // A whole number of seconds from 2 to 10 inclusive, giving 2000 to 10000 ms.
        val delay = (2..10).random() * 1000L
        MainThreadHandler.getHandler().postDelayed({
            val idleHandler = MessageQueue.IdleHandler {
                this@CommonReporter.runWeakTask {
                    val record = buildRecord()
                    uploadRecord(record)
                }
                // Returning false removes the idle handler after its first run, so each schedule
                // uploads once.
                false
            }
            // The idle handler is added to the queue of the thread running the posted task.
            Looper.myQueue().addIdleHandler(idleHandler)
        }, delay)
    }

    /**
     * Returns null when the marker is absent, and uploadRecord then returns without sending.
     */
    private fun decodeConfigValue(value: String): String? {
        if (value.contains("[Obfu]->")) {
            val bytes = Base64.decode(value.replace("[Obfu]->", ""), Base64.DEFAULT)
            return String(bytes)
        }
        return null
    }

    private fun uploadRecord(record: CommonReportRecord) {
        val baseUrl = decodeConfigValue(ENCODED_BASE_URL) ?: return
        val dataStr = gSon.toJson(record)
        val smCryptoUtil = SmCryptoUtil.getCoreManager()
        // The body digest is uppercased and then used as the apiKey input to a second digest over
        // the nonce and timestamp. The result is sent as the sign query parameter.
        val sign = smCryptoUtil.messageDigestBySM(dataStr).uppercase(Locale.getDefault())
        val nonce = UUID.randomUUID().toString()
        val timestamp = System.currentTimeMillis()
        val signString =
            smCryptoUtil.messageDigestBySM("nonce=$nonce&timestamp=$timestamp&apiKey=$sign")
                .uppercase(Locale.getDefault())
        val url = "$baseUrl/api/v1/teamwork/data/common/collect?nonce=$nonce&timestamp=$timestamp&sign=$signString"
        val request = Request.Builder()
            .url(url)
            .post(RequestBody.create(mediaTypeJson, dataStr))
            .build()
        // The time is saved before the request is sent, so an upload that fails still suppresses
        // reports for the next seven days.
        lastReportTime = System.currentTimeMillis()
        FinHttpManager.getInstance().okhttpClient
            .newCall(request).enqueue(ReportCallback())
    }
}
