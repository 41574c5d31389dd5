/*
 * Implements the search history DAO by hand over a RoomDatabase. Reads are raw queries wrapped in
 * a Room flow that watches the SearchHistoryTerms table. Both writes go through one helper that
 * runs on the IO dispatcher.
 */
package search

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import sa.pellario.search.data.SearchHistoryTerm

/**
 * AppDatabase's SearchHistoryTerms table (term and store_id its key, _id the time it was searched).
 * Writes run in a transaction, so the observed history is read again after each.
 */
class SearchHistoryDaoImpl(private val db: RoomDatabase) : SearchHistoryDao {

    /**
     * Rows come newest first by descending _id. Columns are read by position, so the select order
     * must match the constructor's order: term, storeId, id.
     */
    override fun getTerms(storeId: String): Flow<List<SearchHistoryTerm>> =
        CoroutinesRoom.createFlow(db, false, arrayOf(TABLE)) {
            db.query(SimpleSQLiteQuery("SELECT term, store_id, _id FROM $TABLE WHERE store_id = ? ORDER BY _id DESC", arrayOf(storeId)))
                .use { cursor ->
                    buildList {
                        while (cursor.moveToNext()) add(SearchHistoryTerm(cursor.getString(0), cursor.getString(1), cursor.getLong(2)))
                    }
                }
        }

    /**
     * OR REPLACE makes a row that clashes on the table's key replace the old one instead of
     * failing the insert.
     */
    override suspend fun insert(term: SearchHistoryTerm) =
        write("INSERT OR REPLACE INTO $TABLE (_id, term, store_id) VALUES (?, ?, ?)", arrayOf(term.id, term.term, term.storeId))

    override suspend fun clear(storeId: String) = write("DELETE FROM $TABLE WHERE store_id = ?", arrayOf(storeId))

    /**
     * Bind arguments keep the values out of the SQL text. runInTransaction commits when execSQL
     * returns and rolls back if it throws.
     */
    private suspend fun write(sql: String, args: Array<Any>) = withContext(Dispatchers.IO) {
        db.runInTransaction { db.openHelper.writableDatabase.execSQL(sql, args) }
    }

    companion object {
        private const val TABLE = "SearchHistoryTerms"

        /**
         * Reports an empty list of type converters.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
