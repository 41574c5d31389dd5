/*
 * Room database exposing cache and settings DAOs. Its clear-all override empties only the three
 * listed tables, in list order.
 */
package com.norlaria.nanamarket_v2.frameworks.room

import androidx.room.RoomDatabase
import dao.CacheDao
import dao.SettingsDao

abstract class NanaDatabase : RoomDatabase() {
    abstract val cacheDao: CacheDao
    abstract val settingsDao: SettingsDao

    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        listOf("Category", "SubCategoryItem", "Product").forEach { db.execSQL("DELETE FROM `$it`") }
    }
}
