/*
 * Queues report events in one list file per API URL: new events are appended, and events are
 * removed by id or rewritten as a whole through the base list operations.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import com.syvonix.lib.applet.db.entity.ReportEvent
import com.syvonix.lib.applet.modules.log.FLog

class ReportEventStore(context: Context, private val apiUrl: String) : FileStore2<ReportEvent>(context) {

    companion object {
        private const val TAG = "ReportEventStore"
    }

    /**
     * Holds the number of stored events when it is known. saveAll and readList set it and
     * removeById clears it; add raises it only while it is already known, so it stays null until a
     * full read or save.
     */
    private var count: Int? = null

    override fun getStorePath(): String {
        return "/reportevent/$apiUrl"
    }

    @Synchronized
    fun add(entity: ReportEvent) {
        count = count?.plus(1)
        super.append2(entity)
    }

    @Synchronized
    override fun removeById(id: String) {
        count = null
        super.removeById(id)
    }

    @Synchronized
    override fun saveAll(entity: List<ReportEvent>) {
        count = entity.size
        super.saveAll(entity)
    }

    @Synchronized
    override fun readList(id: String): List<ReportEvent>? {
        return super.readList(id).also {
            count = it?.size
        }
    }

    override fun keyOf(entity: ReportEvent): String {
        return entity.id
    }

    override fun fromLine(content: String): ReportEvent? {
        // A malformed line is logged and yields null instead of throwing.
        return try {
            gson.fromJson(content, ReportEvent::class.java)
        } catch (e: Exception) {
            FLog.e(TAG, "convert2SingleModel error\n$content", e)
            e.printStackTrace()
            null
        }
    }
}
