// Stand-in for New Relic's SQLiteInstrumentation (com.newrelic.agent:android-agent): the SQLiteDatabase call itself, untimed.
package com.newrelic.agent.android.instrumentation

import android.database.sqlite.SQLiteDatabase

object SQLiteInstrumentation {
    @JvmStatic
    fun execSQL(db: SQLiteDatabase, sql: String) = db.execSQL(sql)
}
