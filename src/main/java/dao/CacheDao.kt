package dao

import androidx.room.RoomDatabase

/** NanaDatabase's cache of the catalogue (Category, SubCategoryItem, Product); no query is declared yet. */
interface CacheDao

class CacheDao_Impl(private val database: RoomDatabase) : CacheDao {
    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
