/*
 * Implements the app's Room database over three SQLite tables, Category, SubCategoryItem and
 * Product, plus Room's own room_master_table. createOpenHelper wires the nested OpenHelperDelegate
 * into a RoomOpenHelper, and Room then drives the delegate: it creates or drops the tables, checks
 * the live schema against the expected column lists, and on open stores the database handle and
 * starts the invalidation tracker. Each SQL statement runs either directly or through New Relic's
 * SQLiteInstrumentation, chosen by the runtime type of the handle. The two DAO getters build their
 * implementations lazily, once per database instance, and hand this database to them.
 */
package com.norlaria.nanamarket_v2.frameworks.room;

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

import dao.CacheDao;
import dao.CacheDao_Impl;
import dao.SettingsDao;
import dao.SettingsDao_Impl;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class that Room uses at runtime; the New Relic annotation marks it for that
 * agent's instrumentation.
 */
@Instrumented
public final class NanaDatabase_Impl extends NanaDatabase {

    /**
     * Lazily created CacheDao; volatile so a thread that skips the lock in getCacheDao still sees
     * a fully built instance.
     */
    private volatile CacheDao _cacheDao;

    /**
     * Lazily created SettingsDao, published the same way as _cacheDao and guarded by the same lock
     * on this database.
     */
    private volatile SettingsDao _settingsDao;

    // Statements go through New Relic's instrumentation when the database is a framework SQLiteDatabase.
    public class OpenHelperDelegate extends RoomOpenHelper.Delegate {
        /**
         * The version passed here is the schema version RoomOpenHelper compares with the version
         * stored in the file to decide between create, upgrade or plain open.
         */
        OpenHelperDelegate(int version) {
            super(version);
        }

        /**
         * Builds the full schema on a fresh or wiped database: three entity tables, then the
         * master table and its identity-hash row. Every statement uses IF NOT EXISTS, so running
         * it against tables that already exist changes nothing.
         */
        @Override
        public void createAllTables(SupportSQLiteDatabase db) {
            // Each statement is issued through one of two paths with identical SQL; a change to a
            // table definition must be made in both strings, or instrumented and plain runs will
            // build different schemas.
            if (!((Object) db instanceof SQLiteDatabase)) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Category` (`catId` TEXT NOT NULL, `title` TEXT NOT NULL, `count` TEXT, `description` TEXT, `icon` TEXT, `mixpanelCategoryName` TEXT, `isOffer` INTEGER NOT NULL, `countSearchItem` INTEGER NOT NULL, `storeID` TEXT, `parent` TEXT, `img` TEXT, `subCategories` TEXT, `subtitle` TEXT, PRIMARY KEY(`catId`))");
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS `Category` (`catId` TEXT NOT NULL, `title` TEXT NOT NULL, `count` TEXT, `description` TEXT, `icon` TEXT, `mixpanelCategoryName` TEXT, `isOffer` INTEGER NOT NULL, `countSearchItem` INTEGER NOT NULL, `storeID` TEXT, `parent` TEXT, `img` TEXT, `subCategories` TEXT, `subtitle` TEXT, PRIMARY KEY(`catId`))");
            }
            // SubCategoryItem is keyed by categoryId, and parentCategoryID and storeID are NOT
            // NULL, so rows missing either value are rejected by SQLite.
            if (!((Object) db instanceof SQLiteDatabase)) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `SubCategoryItem` (`categoryTitle` TEXT, `categoryId` TEXT NOT NULL, `mixpanelCategoryName` TEXT, `icon` TEXT, `description` TEXT, `parentCategoryID` TEXT NOT NULL, `storeID` TEXT NOT NULL, PRIMARY KEY(`categoryId`))");
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS `SubCategoryItem` (`categoryTitle` TEXT, `categoryId` TEXT NOT NULL, `mixpanelCategoryName` TEXT, `icon` TEXT, `description` TEXT, `parentCategoryID` TEXT NOT NULL, `storeID` TEXT NOT NULL, PRIMARY KEY(`categoryId`))");
            }
            // Product holds 72 columns keyed by pro_id; NOT NULL here must match the notNull flags
            // in onValidateSchema column by column, or validation fails on every open.
            if (!((Object) db instanceof SQLiteDatabase)) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Product` (`hasPromotion` INTEGER NOT NULL, `score` REAL, `store_id` TEXT NOT NULL, `grid_image` TEXT, `offer_end_date` INTEGER, `default_cartoon_product` TEXT, `show_item_unit` INTEGER NOT NULL, `img` TEXT, `title` TEXT, `size` REAL NOT NULL, `size_unit` TEXT, `parent_product` TEXT, `details` TEXT, `shortname` TEXT, `max_order_quantity` REAL NOT NULL, `price` REAL NOT NULL, `status` TEXT, `increasing_unit` REAL NOT NULL, `quantity` REAL NOT NULL, `promotion_quantity` REAL NOT NULL, `min_order_quantity` REAL NOT NULL, `pro_id` TEXT NOT NULL, `offer_percentage` INTEGER NOT NULL, `item_unit` TEXT, `brand` TEXT, `directions` TEXT, `main_image` TEXT, `offer_price` REAL NOT NULL, `measured` INTEGER NOT NULL, `offer_start_date` INTEGER, `category_id` TEXT, `related_images` TEXT, `related_main_images` TEXT, `opened_qauntity_layout` INTEGER NOT NULL, `replacementOption` TEXT NOT NULL, `show_percentage` INTEGER NOT NULL, `min_discount_percentage` REAL NOT NULL, `default_quantity` REAL NOT NULL, `favorite` INTEGER NOT NULL, `flavor` TEXT, `item_id` TEXT, `custom` INTEGER NOT NULL, `has_offers` INTEGER NOT NULL, `mixpanel_product_category` TEXT, `mixpanel_product_category_id` TEXT, `replacment_product_id` TEXT, `replacement_product_quantity` REAL NOT NULL, `item_quantity` REAL NOT NULL, `available` INTEGER NOT NULL, `has_replacement_option` INTEGER NOT NULL, `mixpanel_product_name` TEXT, `item_unit_id` TEXT, `proItemId` TEXT NOT NULL, `has_variations_products` INTEGER NOT NULL, `has_alternatives_products` INTEGER NOT NULL, `has_related_products` INTEGER NOT NULL, `offersBannerList` TEXT, `promotion` TEXT, `autoAdd` INTEGER NOT NULL, `maxQuantity` REAL NOT NULL, `notes` TEXT, `cartoon_text` TEXT NOT NULL, `auto_promotion_add` INTEGER NOT NULL, `show_price` INTEGER NOT NULL, `show_offer_price` INTEGER NOT NULL, `show_product_price` INTEGER NOT NULL, `cartoon_product` INTEGER NOT NULL, `storeID` TEXT NOT NULL, `comparre_enddate_with_creationdate` INTEGER NOT NULL, `promotion_auto_add_quantity` REAL NOT NULL, `availabilityExpectation` INTEGER, `empty_bundle_product` INTEGER NOT NULL, PRIMARY KEY(`pro_id`))");
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS `Product` (`hasPromotion` INTEGER NOT NULL, `score` REAL, `store_id` TEXT NOT NULL, `grid_image` TEXT, `offer_end_date` INTEGER, `default_cartoon_product` TEXT, `show_item_unit` INTEGER NOT NULL, `img` TEXT, `title` TEXT, `size` REAL NOT NULL, `size_unit` TEXT, `parent_product` TEXT, `details` TEXT, `shortname` TEXT, `max_order_quantity` REAL NOT NULL, `price` REAL NOT NULL, `status` TEXT, `increasing_unit` REAL NOT NULL, `quantity` REAL NOT NULL, `promotion_quantity` REAL NOT NULL, `min_order_quantity` REAL NOT NULL, `pro_id` TEXT NOT NULL, `offer_percentage` INTEGER NOT NULL, `item_unit` TEXT, `brand` TEXT, `directions` TEXT, `main_image` TEXT, `offer_price` REAL NOT NULL, `measured` INTEGER NOT NULL, `offer_start_date` INTEGER, `category_id` TEXT, `related_images` TEXT, `related_main_images` TEXT, `opened_qauntity_layout` INTEGER NOT NULL, `replacementOption` TEXT NOT NULL, `show_percentage` INTEGER NOT NULL, `min_discount_percentage` REAL NOT NULL, `default_quantity` REAL NOT NULL, `favorite` INTEGER NOT NULL, `flavor` TEXT, `item_id` TEXT, `custom` INTEGER NOT NULL, `has_offers` INTEGER NOT NULL, `mixpanel_product_category` TEXT, `mixpanel_product_category_id` TEXT, `replacment_product_id` TEXT, `replacement_product_quantity` REAL NOT NULL, `item_quantity` REAL NOT NULL, `available` INTEGER NOT NULL, `has_replacement_option` INTEGER NOT NULL, `mixpanel_product_name` TEXT, `item_unit_id` TEXT, `proItemId` TEXT NOT NULL, `has_variations_products` INTEGER NOT NULL, `has_alternatives_products` INTEGER NOT NULL, `has_related_products` INTEGER NOT NULL, `offersBannerList` TEXT, `promotion` TEXT, `autoAdd` INTEGER NOT NULL, `maxQuantity` REAL NOT NULL, `notes` TEXT, `cartoon_text` TEXT NOT NULL, `auto_promotion_add` INTEGER NOT NULL, `show_price` INTEGER NOT NULL, `show_offer_price` INTEGER NOT NULL, `show_product_price` INTEGER NOT NULL, `cartoon_product` INTEGER NOT NULL, `storeID` TEXT NOT NULL, `comparre_enddate_with_creationdate` INTEGER NOT NULL, `promotion_auto_add_quantity` REAL NOT NULL, `availabilityExpectation` INTEGER, `empty_bundle_product` INTEGER NOT NULL, PRIMARY KEY(`pro_id`))");
            }
            // room_master_table stores the identity hash that RoomOpenHelper reads back on later
            // opens to confirm the file matches this schema.
            if (!((Object) db instanceof SQLiteDatabase)) {
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            }
            // INSERT OR REPLACE on a fixed id keeps exactly one row in the master table, so
            // re-running createAllTables overwrites the hash instead of adding a second row. The
            // hash written here must equal the one passed to RoomOpenHelper in createOpenHelper.
            if (!((Object) db instanceof SQLiteDatabase)) {
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bd7ada560b464f03699d7eb9e33ad276')");
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bd7ada560b464f03699d7eb9e33ad276')");
            }
        }

        /**
         * Removes the three entity tables and then tells each registered callback that a
         * destructive migration happened; room_master_table is left in place. Room pairs this with
         * createAllTables when it rebuilds the schema, so any data in these tables is lost.
         */
        @Override
        public void dropAllTables(SupportSQLiteDatabase db) {
            // IF EXISTS lets the drop succeed on a database where a table was never created or was
            // already removed.
            if (!((Object) db instanceof SQLiteDatabase)) {
                db.execSQL("DROP TABLE IF EXISTS `Category`");
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "DROP TABLE IF EXISTS `Category`");
            }
            if (!((Object) db instanceof SQLiteDatabase)) {
                db.execSQL("DROP TABLE IF EXISTS `SubCategoryItem`");
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "DROP TABLE IF EXISTS `SubCategoryItem`");
            }
            if (!((Object) db instanceof SQLiteDatabase)) {
                db.execSQL("DROP TABLE IF EXISTS `Product`");
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "DROP TABLE IF EXISTS `Product`");
            }
            // mCallbacks may be null when no callbacks were registered, so the loop is guarded;
            // the size is read once before iterating.
            if (NanaDatabase_Impl.this.mCallbacks != null) {
                int size = NanaDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) NanaDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                }
            }
        }

        /**
         * Runs after createAllTables on a newly created file, forwarding the event to each
         * registered callback in list order; nothing happens when no callbacks exist.
         */
        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            if (NanaDatabase_Impl.this.mCallbacks != null) {
                int size = NanaDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) NanaDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                }
            }
        }

        /**
         * Called on every open, after any create or migration work.
         */
        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            // The handle is stored first so that code run by the tracker setup and by the
            // callbacks below can reach the database through this instance.
            NanaDatabase_Impl.this.mDatabase = db;
            // Sets up change tracking on the open handle before any callback runs, so writes made
            // from a callback's onOpen can already be observed.
            NanaDatabase_Impl.this.internalInitInvalidationTracker(db);
            // Callbacks receive onOpen in list order, after the handle and tracker are in place.
            if (NanaDatabase_Impl.this.mCallbacks != null) {
                int size = NanaDatabase_Impl.this.mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    ((RoomDatabase.Callback) NanaDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                }
            }
        }

        /**
         * No work is needed after migrations for this schema.
         */
        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
        }

        /**
         * Clears Room's full-text-search sync triggers before migrations run.
         */
        @Override
        public void onPreMigrate(SupportSQLiteDatabase db) {
            DBUtil.dropFtsSyncTriggers(db);
        }

        /**
         * Compares the expected shape of each table with what TableInfo.read finds in the file,
         * table by table in the order Category, SubCategoryItem, Product. The first mismatch ends
         * the check and returns false with a message showing both expected and found layouts; only
         * when all three match is a passing result returned.
         */
        @Override
        public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            // Initial capacity equals the column count, here 13 columns for Category, so the map
            // needs no resize while it is filled.
            HashMap hashMap = new HashMap(13);
            // Column arguments are name, SQL type, not-null flag, primary-key position, default
            // value and origin; a position of 1 marks catId as the first and only key column,
            // matching PRIMARY KEY(`catId`), while 0 means not part of the key.
            hashMap.put("catId", new TableInfo.Column("catId", "TEXT", true, 1, (String) null, 1));
            hashMap.put("title", new TableInfo.Column("title", "TEXT", true, 0, (String) null, 1));
            hashMap.put("count", new TableInfo.Column("count", "TEXT", false, 0, (String) null, 1));
            hashMap.put("description", new TableInfo.Column("description", "TEXT", false, 0, (String) null, 1));
            hashMap.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, (String) null, 1));
            hashMap.put("mixpanelCategoryName", new TableInfo.Column("mixpanelCategoryName", "TEXT", false, 0, (String) null, 1));
            hashMap.put("isOffer", new TableInfo.Column("isOffer", "INTEGER", true, 0, (String) null, 1));
            hashMap.put("countSearchItem", new TableInfo.Column("countSearchItem", "INTEGER", true, 0, (String) null, 1));
            hashMap.put("storeID", new TableInfo.Column("storeID", "TEXT", false, 0, (String) null, 1));
            hashMap.put("parent", new TableInfo.Column("parent", "TEXT", false, 0, (String) null, 1));
            hashMap.put("img", new TableInfo.Column("img", "TEXT", false, 0, (String) null, 1));
            hashMap.put("subCategories", new TableInfo.Column("subCategories", "TEXT", false, 0, (String) null, 1));
            hashMap.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, (String) null, 1));
            // The two empty sets say Category is expected to have no foreign keys and no indices;
            // adding either to the table without adding it here would make validation fail.
            TableInfo infoCategory = new TableInfo("Category", hashMap, new HashSet(0), new HashSet(0));
            // Reads the actual columns, foreign keys and indices of the table from the open
            // database.
            TableInfo existingCategory = TableInfo.read(db, "Category");
            // TableInfo equality compares name, columns, foreign keys and indices, so one
            // differing flag, such as a column that is nullable in the file but notNull here,
            // fails the whole check.
            if (!infoCategory.equals(existingCategory)) {
                return new RoomOpenHelper.ValidationResult(false, "Category(com.norlaria.nanamarket_v2.enities.Category).\n Expected:\n" + infoCategory + "\n Found:\n" + existingCategory);
            }
            // Seven columns, matching the SubCategoryItem definition in createAllTables, with
            // categoryId at primary-key position 1.
            HashMap hashMap2 = new HashMap(7);
            hashMap2.put("categoryTitle", new TableInfo.Column("categoryTitle", "TEXT", false, 0, (String) null, 1));
            hashMap2.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 1, (String) null, 1));
            hashMap2.put("mixpanelCategoryName", new TableInfo.Column("mixpanelCategoryName", "TEXT", false, 0, (String) null, 1));
            hashMap2.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, (String) null, 1));
            hashMap2.put("description", new TableInfo.Column("description", "TEXT", false, 0, (String) null, 1));
            hashMap2.put("parentCategoryID", new TableInfo.Column("parentCategoryID", "TEXT", true, 0, (String) null, 1));
            hashMap2.put("storeID", new TableInfo.Column("storeID", "TEXT", true, 0, (String) null, 1));
            TableInfo infoSubCategoryItem = new TableInfo("SubCategoryItem", hashMap2, new HashSet(0), new HashSet(0));
            TableInfo existingSubCategoryItem = TableInfo.read(db, "SubCategoryItem");
            // A mismatch stops validation here, so Product is not examined at all when
            // SubCategoryItem differs.
            if (!infoSubCategoryItem.equals(existingSubCategoryItem)) {
                return new RoomOpenHelper.ValidationResult(false, "SubCategoryItem(com.norlaria.nanamarket_v2.enities.SubCategoryItem).\n Expected:\n" + infoSubCategoryItem + "\n Found:\n" + existingSubCategoryItem);
            }
            // Capacity 72 matches the 72 Product columns listed below and in the CREATE statement.
            HashMap hashMap3 = new HashMap(72);
            hashMap3.put("hasPromotion", new TableInfo.Column("hasPromotion", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("score", new TableInfo.Column("score", "REAL", false, 0, (String) null, 1));
            hashMap3.put("store_id", new TableInfo.Column("store_id", "TEXT", true, 0, (String) null, 1));
            hashMap3.put("grid_image", new TableInfo.Column("grid_image", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("offer_end_date", new TableInfo.Column("offer_end_date", "INTEGER", false, 0, (String) null, 1));
            hashMap3.put("default_cartoon_product", new TableInfo.Column("default_cartoon_product", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("show_item_unit", new TableInfo.Column("show_item_unit", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("img", new TableInfo.Column("img", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("title", new TableInfo.Column("title", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("size", new TableInfo.Column("size", "REAL", true, 0, (String) null, 1));
            hashMap3.put("size_unit", new TableInfo.Column("size_unit", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("parent_product", new TableInfo.Column("parent_product", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("details", new TableInfo.Column("details", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("shortname", new TableInfo.Column("shortname", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("max_order_quantity", new TableInfo.Column("max_order_quantity", "REAL", true, 0, (String) null, 1));
            hashMap3.put("price", new TableInfo.Column("price", "REAL", true, 0, (String) null, 1));
            hashMap3.put("status", new TableInfo.Column("status", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("increasing_unit", new TableInfo.Column("increasing_unit", "REAL", true, 0, (String) null, 1));
            hashMap3.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, (String) null, 1));
            hashMap3.put("promotion_quantity", new TableInfo.Column("promotion_quantity", "REAL", true, 0, (String) null, 1));
            hashMap3.put("min_order_quantity", new TableInfo.Column("min_order_quantity", "REAL", true, 0, (String) null, 1));
            // pro_id is the only column with primary-key position 1, matching PRIMARY
            // KEY(`pro_id`) in createAllTables.
            hashMap3.put("pro_id", new TableInfo.Column("pro_id", "TEXT", true, 1, (String) null, 1));
            hashMap3.put("offer_percentage", new TableInfo.Column("offer_percentage", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("item_unit", new TableInfo.Column("item_unit", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("directions", new TableInfo.Column("directions", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("main_image", new TableInfo.Column("main_image", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("offer_price", new TableInfo.Column("offer_price", "REAL", true, 0, (String) null, 1));
            hashMap3.put("measured", new TableInfo.Column("measured", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("offer_start_date", new TableInfo.Column("offer_start_date", "INTEGER", false, 0, (String) null, 1));
            hashMap3.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("related_images", new TableInfo.Column("related_images", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("related_main_images", new TableInfo.Column("related_main_images", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("opened_qauntity_layout", new TableInfo.Column("opened_qauntity_layout", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("replacementOption", new TableInfo.Column("replacementOption", "TEXT", true, 0, (String) null, 1));
            hashMap3.put("show_percentage", new TableInfo.Column("show_percentage", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("min_discount_percentage", new TableInfo.Column("min_discount_percentage", "REAL", true, 0, (String) null, 1));
            hashMap3.put("default_quantity", new TableInfo.Column("default_quantity", "REAL", true, 0, (String) null, 1));
            hashMap3.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("flavor", new TableInfo.Column("flavor", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("item_id", new TableInfo.Column("item_id", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("custom", new TableInfo.Column("custom", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("has_offers", new TableInfo.Column("has_offers", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("mixpanel_product_category", new TableInfo.Column("mixpanel_product_category", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("mixpanel_product_category_id", new TableInfo.Column("mixpanel_product_category_id", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("replacment_product_id", new TableInfo.Column("replacment_product_id", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("replacement_product_quantity", new TableInfo.Column("replacement_product_quantity", "REAL", true, 0, (String) null, 1));
            hashMap3.put("item_quantity", new TableInfo.Column("item_quantity", "REAL", true, 0, (String) null, 1));
            hashMap3.put("available", new TableInfo.Column("available", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("has_replacement_option", new TableInfo.Column("has_replacement_option", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("mixpanel_product_name", new TableInfo.Column("mixpanel_product_name", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("item_unit_id", new TableInfo.Column("item_unit_id", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("proItemId", new TableInfo.Column("proItemId", "TEXT", true, 0, (String) null, 1));
            hashMap3.put("has_variations_products", new TableInfo.Column("has_variations_products", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("has_alternatives_products", new TableInfo.Column("has_alternatives_products", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("has_related_products", new TableInfo.Column("has_related_products", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("offersBannerList", new TableInfo.Column("offersBannerList", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("promotion", new TableInfo.Column("promotion", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("autoAdd", new TableInfo.Column("autoAdd", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("maxQuantity", new TableInfo.Column("maxQuantity", "REAL", true, 0, (String) null, 1));
            hashMap3.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, (String) null, 1));
            hashMap3.put("cartoon_text", new TableInfo.Column("cartoon_text", "TEXT", true, 0, (String) null, 1));
            hashMap3.put("auto_promotion_add", new TableInfo.Column("auto_promotion_add", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("show_price", new TableInfo.Column("show_price", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("show_offer_price", new TableInfo.Column("show_offer_price", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("show_product_price", new TableInfo.Column("show_product_price", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("cartoon_product", new TableInfo.Column("cartoon_product", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("storeID", new TableInfo.Column("storeID", "TEXT", true, 0, (String) null, 1));
            hashMap3.put("comparre_enddate_with_creationdate", new TableInfo.Column("comparre_enddate_with_creationdate", "INTEGER", true, 0, (String) null, 1));
            hashMap3.put("promotion_auto_add_quantity", new TableInfo.Column("promotion_auto_add_quantity", "REAL", true, 0, (String) null, 1));
            hashMap3.put("availabilityExpectation", new TableInfo.Column("availabilityExpectation", "INTEGER", false, 0, (String) null, 1));
            hashMap3.put("empty_bundle_product", new TableInfo.Column("empty_bundle_product", "INTEGER", true, 0, (String) null, 1));
            // Product is expected, like the other two tables, to carry no foreign keys and no
            // indices.
            TableInfo infoProduct = new TableInfo("Product", hashMap3, new HashSet(0), new HashSet(0));
            TableInfo existingProduct = TableInfo.read(db, "Product");
            // Product is checked last, so reaching a match here means all three tables matched and
            // validation passes with no message.
            if (infoProduct.equals(existingProduct)) {
                return new RoomOpenHelper.ValidationResult(true, (String) null);
            }
            // The message names the table and its entity class and prints both layouts, so a
            // failure shows exactly which column differs.
            return new RoomOpenHelper.ValidationResult(false, "Product(com.norlaria.nanamarket.product.model.Product).\n Expected:\n" + infoProduct + "\n Found:\n" + existingProduct);
        }
    }

    /**
     * No automatic migrations exist, so Room receives an empty list and relies on any migrations
     * supplied through the configuration.
     */
    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        return Arrays.asList(new Migration[0]);
    }

    /**
     * Tracks changes to the three entity tables; the two empty maps mean no shadow tables and no
     * views take part in invalidation.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "Category", "SubCategoryItem", "Product");
    }

    /**
     * Builds the platform open helper that Room uses for every connection, with RoomOpenHelper as
     * its callback so create, upgrade and open events reach OpenHelperDelegate.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Passes the current identity hash, the same one createAllTables writes into
        // room_master_table, and a second hash that RoomOpenHelper also accepts when it compares
        // the stored value on open.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new OpenHelperDelegate(10), "bd7ada560b464f03699d7eb9e33ad276", "633e394c0e09916f7f80de6a633d74a1");
        // The helper is configured from the same context and database name that the Room
        // configuration holds.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        // The factory from the configuration creates the actual helper, so the storage layer used
        // underneath is chosen by the configuration and not by this class.
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    /**
     * Maps each DAO interface to the type converters its implementation declares it needs, so Room
     * can check that each one was supplied.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        hashMap.put(CacheDao.class, CacheDao_Impl.getRequiredConverters());
        hashMap.put(SettingsDao.class, SettingsDao_Impl.getRequiredConverters());
        return hashMap;
    }

    /**
     * Empty because getAutoMigrations defines no automatic migrations that would need a spec.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    /**
     * Double-checked lazy creation: the unlocked read returns quickly once the DAO exists, and the
     * locked re-check stops two threads from each building one.
     */
    @Override
    public CacheDao getCacheDao() {
        CacheDao cacheDao;
        // Fast path taken on every call after the first.
        if (this._cacheDao != null) {
            return this._cacheDao;
        }
        // Locks on the database instance, the same monitor used by getSettingsDao, so the two DAOs
        // are never created at the same moment.
        synchronized (this) {
            // Re-checked under the lock because another thread may have created the DAO between
            // the first check and acquiring the lock.
            if (this._cacheDao == null) {
                this._cacheDao = new CacheDao_Impl(this);
            }
            cacheDao = this._cacheDao;
        }
        return cacheDao;
    }

    /**
     * Same double-checked pattern as getCacheDao, yielding one SettingsDao_Impl per database
     * instance.
     */
    @Override
    public SettingsDao getSettingsDao() {
        SettingsDao settingsDao;
        if (this._settingsDao != null) {
            return this._settingsDao;
        }
        synchronized (this) {
            if (this._settingsDao == null) {
                this._settingsDao = new SettingsDao_Impl(this);
            }
            settingsDao = this._settingsDao;
        }
        return settingsDao;
    }
}
