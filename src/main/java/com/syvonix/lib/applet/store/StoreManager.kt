/*
 * Gives out store objects from a single process-wide manager created through getOrCreate. Fixed
 * stores are built lazily on first access. Keyed stores are memoized in maps, keyed by organ id,
 * API domain, or a directory string built from the hashed API url, the app id and the hashed
 * session id. The application and useCache from the first getOrCreate call are kept for the life
 * of the manager. clearStore deletes a path built from the same hashed url and app id segments
 * that buildDirectory produces.
 */
package com.syvonix.lib.applet.store

import android.app.Application
import android.content.Context
import com.syvonix.lib.applet.modules.ext.defaultIfEmptyLazy
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.HashUtils
import com.syvonix.lib.applet.utils.StorageUtil

class StoreManager private constructor(
        private val application: Application,
        private val useCache: Boolean
) {
    /**
     * Each map holds one store per key, so repeated calls with the same key return the same
     * object.
     */
    private val organStores = mutableMapOf<String, DomainCrtStore>()
    private val apiStores = mutableMapOf<String, ReportEventStore>()
    private val cachedStores = mutableMapOf<String, RequestCacheStore>()
    private val uncachedStores = mutableMapOf<String, BackgroundFetchStore>()

    val appletStore by lazy { AppletStore(application, useCache) }
    /**
     * This store is always created with useCache false, whatever flag the manager holds.
     */
    val usedAppletStore by lazy { UsedAppletStore(application, false) }
    val renderingCacheStore by lazy { RenderingCacheStore(application) }
    val privacySettingStore by lazy { PrivacySettingStore(application) }
    val appletExtInfoStore by lazy { AppletExtInfoStore(application, useCache) }

    fun organStoreFor(organId: String): DomainCrtStore {
        return organStores[organId] ?: DomainCrtStore(application, organId).also {
            organStores[organId] = it
        }
    }

    @Synchronized
    fun apiStoreFor(apiUrl: String): ReportEventStore {
        val domain = apiUrl.removePrefix("https://").removePrefix("http://")
        return apiStores[domain] ?: ReportEventStore(application, domain).also {
            apiStores[domain] = it
        }
    }

    @Synchronized
    fun uncachedStoreFor(apiUrl: String, appId: String, sessionId: String?): BackgroundFetchStore {
        val key = buildDirectory(apiUrl, appId, sessionId)
        // The cached and uncached maps are separate, so the same key can have one store of each
        // kind.
        return uncachedStores[key] ?: BackgroundFetchStore(key, application, false).also {
            uncachedStores[key] = it
        }
    }

    @Synchronized
    fun cachedStoreFor(apiUrl: String, appId: String, sessionId: String?): RequestCacheStore {
        val key = buildDirectory(apiUrl, appId, sessionId)
        return cachedStores[key] ?: RequestCacheStore(key, application, true).also {
            cachedStores[key] = it
        }
    }

    private fun buildDirectory(
            apiUrl: String,
            appId: String,
            sessionId: String?
    ): String {
        FLog.d(
                "StoreManager",
                "createDirectoryByAppInfo: apiUrl: $apiUrl ; appId: $appId ; userId: $sessionId"
        )
        // The key always has three segments, hash(apiUrl)/appId/hash(session). sessionId goes
        // through defaultIfEmptyLazy with "defaultcache" before it is hashed.
        return "${HashUtils.hash(apiUrl)}/${appId}/${HashUtils.hash(sessionId.defaultIfEmptyLazy { "defaultcache" })}"
    }

    companion object {
        @Volatile
        private var instance: StoreManager? = null
        /**
         * Double-checked locking on the volatile field creates one instance; later calls return it
         * and ignore their arguments.
         */
        fun getOrCreate(application: Application, useCache: Boolean = true): StoreManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = StoreManager(application, useCache)
                    }
                }
            }
            return instance!!
        }

        /**
         * Removes the hash(apiUrl)/appId directory under the named store, matching the first two
         * segments of buildDirectory's key.
         */
        fun clearStore(context: Context, storeName: String, apiUrl: String, appId: String) {
            // 清理CacheStore
            FileUtils.deleteFile(
                    "${storeDir(context, storeName)}/${HashUtils.hash(apiUrl)}/${appId}/"
            )
        }

        private fun storeDir(context: Context, storeName: String): String =
                "${StorageUtil.getStorageDirPath(context)}/store/$storeName"
    }

}
