/*
 * Sets up the app's Room database, which has one table, SearchHistoryTerms, and hands out its one
 * DAO. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops, opens and validates
 * that table at schema version 5. The configured factory then opens the file with that delegate as
 * its callback. Each schema statement is routed through SQLiteInstrumentation when the handle is a
 * platform SQLiteDatabase, and through plain execSQL otherwise.
 */
package com.norlaria.nanamarket.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import search.SearchHistoryDao;
import search.SearchHistoryDaoImpl;

@Instrumented
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile, so that a thread passing the unlocked null check in getChatDao sees a fully built
     * DAO.
     */
    private volatile SearchHistoryDao searchDaoInstance;

    @Override
    public SearchHistoryDao getChatDao() {
        // This fast path takes no lock once the DAO exists. The second check inside the lock stops
        // two threads that both saw null from building two instances, so every caller shares one
        // SearchHistoryDaoImpl bound to this database.
        if (this.searchDaoInstance != null) {
            return this.searchDaoInstance;
        }
        synchronized (this) {
            if (this.searchDaoInstance == null) {
                this.searchDaoInstance = new SearchHistoryDaoImpl(this);
            }
            return this.searchDaoInstance;
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so the tracker only reports changes to
        // SearchHistoryTerms under its own name.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "SearchHistoryTerms");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 5 is compared with the version stored in the file. The two
        // strings after the delegate are the identity hash and the legacy hash that RoomOpenHelper
        // checks against the row that createAllTables writes.
        RoomOpenHelper delegate = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Platform databases go through New Relic's instrumented execSQL
                boolean isSQLiteDatabase = (Object) db instanceof SQLiteDatabase;
                // The composite primary key makes a term unique per store. ("milk","A") and
                // ("milk","B") are two rows, but a second ("milk","A") collides. _id is NOT NULL
                // but is not part of the key.
                if (!isSQLiteDatabase) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS `SearchHistoryTerms` (`_id` INTEGER NOT NULL, `term` TEXT NOT NULL, `store_id` TEXT NOT NULL, PRIMARY KEY(`term`, `store_id`))");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS `SearchHistoryTerms` (`_id` INTEGER NOT NULL, `term` TEXT NOT NULL, `store_id` TEXT NOT NULL, PRIMARY KEY(`term`, `store_id`))");
                }

                // room_master_table holds the identity hash that RoomOpenHelper reads on later
                // opens. It must match the hash given to the constructor, or the open is rejected.
                if (!isSQLiteDatabase) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                }

                if (!isSQLiteDatabase) {
                    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '26957f9cca269c481e608fc69121b2c3')");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '26957f9cca269c481e608fc69121b2c3')");
                }

            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // This runs on destructive migration. The one table is dropped and callbacks get
                // onDestructiveMigration, after which RoomOpenHelper rebuilds it through
                // createAllTables.
                if (!((Object) db instanceof SQLiteDatabase)) {
                    db.execSQL("DROP TABLE IF EXISTS `SearchHistoryTerms`");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "DROP TABLE IF EXISTS `SearchHistoryTerms`");
                }

                List callbacks = AppDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int i = 0;

                    for (int size = callbacks.size(); i < size; ++i) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }

            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // This runs after createAllTables on a new file, so callbacks already see the
                // empty table.
                List callbacks = AppDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int i = 0;

                    for (int size = callbacks.size(); i < size; ++i) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase and the invalidation tracker are set before any callback runs, so a
                // callback's onOpen can already query and observe the table.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                List callbacks = AppDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int i = 0;

                    for (int size = callbacks.size(); i < size; ++i) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }

            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // This drops any Room FTS content-sync triggers after migrations. The schema here
                // declares no FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each Column gives the name, SQL type, not-null flag, primary-key position and
                // default. The position is 0 when the column is outside the key, and 1 then 2 give
                // the key order term, store_id.
                HashMap<String, TableInfo.Column> _columnsSearchHistoryTerm = new HashMap<>(3);
                _columnsSearchHistoryTerm.put("_id", new TableInfo.Column("_id", "INTEGER", true, 0, null, 1));
                _columnsSearchHistoryTerm.put("term", new TableInfo.Column("term", "TEXT", true, 1, null, 1));
                _columnsSearchHistoryTerm.put("store_id", new TableInfo.Column("store_id", "TEXT", true, 2, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistoryTerm = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSearchHistoryTerm = new HashSet<>(0);
                TableInfo _infoSearchHistoryTerm = new TableInfo("SearchHistoryTerms", _columnsSearchHistoryTerm, _foreignKeysSearchHistoryTerm, _indicesSearchHistoryTerm);
                TableInfo _existingSearchHistoryTerm = TableInfo.read(db, "SearchHistoryTerms");
                // A difference in columns, types, nullability, key order, foreign keys or indices
                // fails validation. The message shows the expected and found tables one after the
                // other.
                if (!_infoSearchHistoryTerm.equals(_existingSearchHistoryTerm)) {
                    return new RoomOpenHelper.ValidationResult(false, "SearchHistoryTerms(sa.pellario.search.data.SearchHistoryTerm).\n Expected:\n" + _infoSearchHistoryTerm + "\n Found:\n" + _existingSearchHistoryTerm);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }
        }, "26957f9cca269c481e608fc69121b2c3", "d2fb64dee566f330a08022baaed0d6c8");
        // The file is opened under the configured name with the RoomOpenHelper as callback, so
        // every create, upgrade and open passes through the delegate above.
        SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(delegate).build();
        return configuration.sqliteOpenHelperFactory.create(builder);
    }

    @Override
    public void clearAllTables() {
        // This throws on the main thread unless the builder allowed it. The delete runs in a
        // transaction, so endTransaction rolls it back if it fails before
        // setTransactionSuccessful.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `SearchHistoryTerms`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Lets Room check that each converter the DAO requires has been supplied to the builder.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(SearchHistoryDao.class, SearchHistoryDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations or specs are declared, so schema changes rely on migrations given to
        // the builder or on destructive fallback.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }
}
