package dao

import androidx.room.RoomDatabase

/** NanaDatabase's settings; no query is declared yet. */
interface SettingsDao

class SettingsDao_Impl(private val database: RoomDatabase) : SettingsDao {
    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
