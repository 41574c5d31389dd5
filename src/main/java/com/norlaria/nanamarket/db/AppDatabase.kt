/*
 * Room database base exposing one DAO accessor, which returns the search-history DAO.
 */
package com.norlaria.nanamarket.db

import androidx.room.RoomDatabase
import search.SearchHistoryDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun getChatDao(): SearchHistoryDao
}
