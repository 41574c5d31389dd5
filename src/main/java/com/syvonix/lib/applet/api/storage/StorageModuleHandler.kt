/*
 * Serves an applet's key-value storage calls (set, batch set, get, batch get, remove, clear and
 * info), each in a callback form and a sync form that returns a JSON string built by SyncApi. All
 * of them work on one SharedPreferences file whose name comes from the host's app id and user id,
 * and most refuse the call when that name is blank. A character count of every stored key and
 * value is kept in mCurSize. It is computed once at construction, after the preference file is
 * renamed, and recomputed after each write or removal; writes are refused once it reaches the
 * total limit. Writes use apply(), so the in-memory map, and with it the next count, already
 * reflects the change.
 */
package com.syvonix.lib.applet.api.storage

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.SyncApi
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.api.fail
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.ext.nullToEmpty
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.utils.SharedPrefsUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * Holds no store of its own; each call reopens the same SharedPreferences by name, and the only
 * state carried between calls is the size counter.
 */
internal class StorageModuleHandler(
    private val host: Host,
    private val syncApi: SyncApi
) {

    private var file: File? = null
    /**
     * Read once from the host; serves as the Context for SharedPreferences and as the source of
     * the localized limit messages.
     */
    private val activity: FragmentActivity = host.activity

    /**
     * Checks run in a fixed order: preference name, total size, key, data, then key-plus-data
     * size. The first failure reports through iCallback and ends the call, so nothing is written
     * unless every check passes.
     */
    fun setStorage(event: String, params: JSONObject, iCallback: ICallback) {
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            iCallback.onFail()
            return
        }

        // Compares the count from before this write, so a single accepted write can carry the
        // total past DB_DATA_MAX_SIZE; only the writes after it are refused.
        if (mCurSize >= DB_DATA_MAX_SIZE) {
            iCallback.onFail(
                JSONObject().put(
                    "errMsg",
                    "$event:fail ${activity.getString(R.string.fin_applet_all_data_max_ten_mb)}"
                )
            )
            return
        }

        val key = params.optString("key")
        if (key.isNullOrBlank()) {
            fail(iCallback, "key is empty")
            return
        }
        val data = params.optString("data")
        // An empty data string is refused, so this path never stores an empty value.
        if (data.isNullOrEmpty()) {
            iCallback.onFail()
            return
        }

        // 判断长度/大小
        val dataSize = (key.length) + (data.length)
        FLog.d(TAG, "setStorage dataSize : $dataSize")

        // Sizes are counted in characters, not bytes: a one-character key with 1,048,576
        // characters of data gives 1,048,577, which exceeds DB_KEY_MAX_SIZE and fails.
        if (dataSize > DB_KEY_MAX_SIZE) {
            iCallback.onFail(
                JSONObject().put(
                    "errMsg",
                    "$event:fail ${activity.getString(R.string.fin_applet_single_key_max_one_mb)}"
                )
            )
            return
        }

        activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit()
            .putString(key, data)
            .apply()

        // Recounted from the whole file rather than adjusted by dataSize, so overwriting an
        // existing key does not count that key twice.
        mCurSize = calculateCurrentSize()
        FLog.d(TAG, "setStorage mCurSize : $mCurSize")

        iCallback.onSuccess(null)
    }

    /**
     * Runs the same checks in the same order as setStorage, but returns each failure as a SyncApi
     * failure string with a message instead of calling back.
     */
    fun setStorageSync(event: String, params: JSONObject): String {
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            return syncApi.getFailureRes(event, "PreferenceName is ${getMd5PreferenceName()}")
        }

        if (mCurSize >= DB_DATA_MAX_SIZE) {
            return syncApi.getFailureRes(
                event,
                activity.getString(R.string.fin_applet_all_data_max_ten_mb)
            )
        }

        val key = params.optString("key")
        if (key.isNullOrBlank()) {
            return syncApi.getFailureRes(event, "key is empty")
        }
        val data = params.optString("data")
        if (data.isNullOrEmpty()) {
            return syncApi.getFailureRes(event, "data is $data")
        }

        // 判断长度/大小
        val dataSize = (key.length) + (data.length)
        if (dataSize > DB_KEY_MAX_SIZE) {
            return syncApi.getFailureRes(
                event,
                activity.getString(R.string.fin_applet_single_key_max_one_mb)
            )
        }

        val sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

        sp.edit()
            .putString(key, data)
            .apply()

        mCurSize = calculateCurrentSize()
        FLog.d(TAG, "setStorageSync mCurSize : $mCurSize")

        return syncApi.getSuccessRes(event).toString()
    }

    /**
     * Expects params.data to be an array of objects, each holding a key and a data field.
     */
    fun batchSetStorage(event: String, params: JSONObject, iCallback: ICallback) {
        FLog.d(TAG, "batchSetStorage event=$event params=$params")
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            iCallback.onFail(apiFail(event, "PreferenceName is ${getMd5PreferenceName()}"))
            return
        }

        if (mCurSize >= DB_DATA_MAX_SIZE) {
            val value = activity.getString(R.string.fin_applet_all_data_max_ten_mb)
            iCallback.onFail(apiFail(event, value))
            return
        }

        // A missing array, or one of length zero, fails before anything is written.
        val jsArray = params.optJSONArray("data")
        if (jsArray == null || jsArray.length() == 0) {
            iCallback.onFail(apiFail(event, "data is null or empty"))
            return
        }

        // check 参数
        for (i in 0 until jsArray.length()) {
            // Entries that are not JSON objects are skipped here and in the write loop, so they
            // neither fail the call nor get stored.
            val jsObj = jsArray.optJSONObject(i) ?: continue
            val key = jsObj.optString("key")
            if (key.isNullOrBlank()) {
                iCallback.onFail(apiFail(event, "internal error set DB data fail"))
                return
            }
        }

        val sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        // Writes entry by entry in array order; if a later entry fails the data or size check, the
        // entries before it stay written.
        for (i in 0 until jsArray.length()) {
            val jsObj = jsArray.optJSONObject(i) ?: continue
            val key = jsObj.optString("key")
            if (key.isNullOrBlank()) {
                iCallback.onFail(apiFail(event, "internal error set DB data fail"))
                return
            }
            val data = jsObj.optString("data")
            if (data.isNullOrEmpty()) {
                iCallback.onFail(apiFail(event, "value is null"))
                return
            }

            // 判断长度/大小
            val dataSize = (key.length) + (data.length)
            if (dataSize > DB_KEY_MAX_SIZE) {
                val value = activity.getString(R.string.fin_applet_single_key_max_one_mb)
                iCallback.onFail(apiFail(event, value))
                return
            }

            // Each entry is applied and recounted separately, and the total limit is checked only
            // once before the loop, so a batch is not stopped partway by reaching the total.
            sp.edit()
                .putString(key, data)
                .apply()
            mCurSize = calculateCurrentSize()
        }

        iCallback.onSuccess(null)
    }

    /**
     * Same two passes and the same partial-write behavior as batchSetStorage, with failures
     * returned as strings.
     */
    fun batchSetStorageSync(event: String, params: JSONObject): String {
        FLog.d(TAG, "batchSetStorageSync event=$event params=$params")
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            return syncApi.getFailureRes(event, "PreferenceName is ${getMd5PreferenceName()}")
        }

        if (mCurSize >= DB_DATA_MAX_SIZE) {
            return syncApi.getFailureRes(
                event,
                activity.getString(R.string.fin_applet_all_data_max_ten_mb)
            )
        }

        val jsArray = params.optJSONArray("data")
        if (jsArray == null || jsArray.length() == 0) {
            return syncApi.getFailureRes(event, "data is null or empty")
        }

        // check 参数
        for (i in 0 until jsArray.length()) {
            val jsObj = jsArray.optJSONObject(i) ?: continue
            val key = jsObj.optString("key")
            if (key.isNullOrBlank()) {
                return syncApi.getFailureRes(event, "internal error set DB data fail")
            }
        }

        val sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        for (i in 0 until jsArray.length()) {
            val jsObj = jsArray.optJSONObject(i) ?: continue
            val key = jsObj.optString("key")
            if (key.isNullOrBlank()) {
                return syncApi.getFailureRes(event, "internal error set DB data fail")
            }
            val data = jsObj.optString("data")
            if (data.isNullOrEmpty()) {
                return syncApi.getFailureRes(event, "value is null")
            }

            // 判断长度/大小
            val dataSize = (key.length) + (data.length)
            if (dataSize > DB_KEY_MAX_SIZE) {
                return syncApi.getFailureRes(
                    event,
                    activity.getString(R.string.fin_applet_single_key_max_one_mb)
                )
            }

            sp.edit()
                .putString(key, data)
                .apply()
            mCurSize = calculateCurrentSize()
        }

        return syncApi.getSuccessRes(event).toString()
    }

    /**
     * Calls back with the stored string under data; a key that was never set fails with "data not
     * found" instead of returning an empty string.
     */
    fun getStorage(event: String, params: JSONObject, iCallback: ICallback) {
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            iCallback.onFail()
            return
        }
        val key = params.optString("key")
        if (key.isNullOrBlank()) {
            fail(iCallback, "key is empty")
            return
        }
        try {
            val sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

            val result: String?
            if (sp.contains(key)) {
                result = sp.getString(key, "")
            } else {
                iCallback.onFail(JSONObject().put("errMsg", "$event:fail data not found"))
                return
            }

            // dataType is always "String", because the set methods store every value with
            // putString.
            val res = JSONObject().put("data", result).put("dataType", "String")

            iCallback.onSuccess(res)
        } catch (e: JSONException) {
            FLog.e(TAG, "getStorage assemble result exception!")
            iCallback.onFail()
        }
    }

    /**
     * Sync form of getStorage; a JSONException while building the result becomes a failure string
     * carrying its message.
     */
    fun getStorageSync(event: String, params: JSONObject): String {
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            return syncApi.getFailureRes(event, "PreferenceName is ${getMd5PreferenceName()}")
        }
        val key = params.optString("key")
        if (key.isNullOrBlank()) {
            return syncApi.getFailureRes(event, "key is empty")
        }
        try {
            val sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

            val result: String?
            if (sp.contains(key)) {
                result = sp.getString(key, "")
            } else {
                return syncApi.getFailureRes(event, "data not found")
            }

            val res = syncApi.getSuccessRes(event)
                .put("data", result)
                .put("dataType", "String")

            return res.toString()
        } catch (e: JSONException) {
            FLog.e(TAG, "getStorage assemble result exception!")
            return syncApi.getFailureRes(event, e.localizedMessage)
        }
    }

    /**
     * Reads the key list from keyList and answers under dataList, whereas batchGetStorageSync
     * reads data and answers under data.
     */
    fun batchGetStorage(event: String, params: JSONObject, iCallback: ICallback) {
        FLog.d(TAG, "batchGetStorageSync event=$event params=$params")
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            iCallback.onFail(apiFail("PreferenceName is ${getMd5PreferenceName()}"))
            return
        }
        try {
            val sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            val keys = params.optJSONArray("keyList")
            if (keys == null) {
                iCallback.onFail(apiFail(event, "empty keys"))
                return
            }
            val res = JSONArray()
            // Results follow the key order, for example keys [a, b] with only b stored give [null,
            // valueOfB].
            for (i in 0 until keys.length()) {
                val key = keys.optString(i)
                // One blank key fails the whole call, even if the other keys would have been
                // found.
                if (key.isNullOrBlank()) {
                    iCallback.onFail(apiFail(event, "key is empty"))
                    return
                }
                if (sp.contains(key)) {
                    res.put(sp.getString(key, ""))
                } else {
                    res.put(null)
                }
            }
            iCallback.onSuccess(apiOk(event).put("dataList", res))
        } catch (t: Throwable) {
            t.printStackTrace()
            iCallback.onFail(apiFail(event, t.localizedMessage ?: ""))
            return
        }
    }

    /**
     * Sync batch read: the key array is read from params.data and the values come back in the same
     * order under data.
     */
    fun batchGetStorageSync(event: String, params: JSONObject): String {
        FLog.d(TAG, "batchGetStorageSync event=$event params=$params")
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            return syncApi.getFailureRes(event, "PreferenceName is ${getMd5PreferenceName()}")
        }
        try {
            val sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            val keys = params.optJSONArray("data") ?: return syncApi.getFailureRes(event, "empty keys")
            val res = JSONArray()
            for (i in 0 until keys.length()) {
                val key = keys.optString(i)
                if (key.isNullOrBlank()) {
                    return syncApi.getFailureRes(event, "key is empty")
                }
                if (sp.contains(key)) {
                    res.put(sp.getString(key, ""))
                } else {
                    res.put(null)
                }
            }
            return syncApi.getSuccessRes(event)
                .put("data", res)
                .toString()
        } catch (t: Throwable) {
            t.printStackTrace()
            return syncApi.getFailureRes(event, t.localizedMessage)
        }
    }

    /**
     * Returns the removed value under data; removing a key that is not stored still succeeds.
     */
    fun removeStorage(params: JSONObject, iCallback: ICallback) {
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            iCallback.onFail()
            return
        }

        val key = params.optString("key")
        if (key.isNullOrBlank()) {
            fail(iCallback, "key is empty")
            return
        }
        try {
            val sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

            // Read before the removal so the old value can be returned; a key that is absent
            // yields "".
            val result = sp.getString(key, "")
            sp.edit().remove(key).apply()

            mCurSize = calculateCurrentSize()

            val res = JSONObject().put("data", result)
            iCallback.onSuccess(res)
        } catch (e: JSONException) {
            FLog.e(TAG, "removeStorage assemble result exception!")
            // Recounts even on failure, because the removal may already have been applied before
            // the result could not be built.
            mCurSize = calculateCurrentSize()
            iCallback.onFail()
        }
    }

    fun removeStorageSync(event: String, params: JSONObject): String {
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            return syncApi.getFailureRes(event, "PreferenceName is ${getMd5PreferenceName()}")
        }
        val key = params.optString("key")
        if (key.isNullOrBlank()) {
            return syncApi.getFailureRes(event, "key is empty")
        }
        try {
            val sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

            val result = sp.getString(key, "")
            sp.edit().remove(key).apply()

            mCurSize = calculateCurrentSize()
            FLog.d(TAG, "removeStorageSync mCurSize : $mCurSize")

            val res = syncApi.getSuccessRes(event)
                .put("data", result)
            return res.toString()
        } catch (e: JSONException) {
            FLog.e(TAG, "removeStorage assemble result exception!")
            mCurSize = calculateCurrentSize()
            FLog.d(TAG, "removeStorageSync mCurSize : $mCurSize")
            return syncApi.getFailureRes(event, e.localizedMessage)
        }
    }

    /**
     * Unlike the other calls this does not check for a blank preference name; it clears whatever
     * file that name opens.
     */
    fun clearStorage(iCallback: ICallback) {
        val sp = activity.getSharedPreferences(getMd5PreferenceName(), Context.MODE_PRIVATE)

        sp.edit().clear().apply()

        file?.delete()
        // Set to zero directly rather than recounted, since the file was just cleared.
        mCurSize = 0

        iCallback.onSuccess(null)
    }

    fun clearStorageSync(event: String): String {
        val sp = activity.getSharedPreferences(getMd5PreferenceName(), Context.MODE_PRIVATE)

        sp.edit().clear().apply()

        file?.delete()
        mCurSize = 0

        return syncApi.getSuccessRes(event).toString()
    }

    /**
     * Calls back with every stored key, plus the current and limit sizes in units of 1024
     * characters.
     */
    fun getStorageInfo(iCallback: ICallback) {
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            iCallback.onFail()
            return
        }
        try {
            val sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

            val keys = sp?.all?.keys
            val array = JSONArray(keys)

            val res = JSONObject()
            // Recounted here so the reported size is not stale.
            mCurSize = calculateCurrentSize()
            // Integer division truncates, for example 5,000 counted characters report currentSize
            // 4; limitSize 10240 matches DB_DATA_MAX_SIZE divided by 1024.
            res.put("keys", array).put("currentSize", mCurSize / 1024).put("limitSize", 10240)

            iCallback.onSuccess(res)
        } catch (e: JSONException) {
            FLog.e(TAG, "getStorageInfo assemble result exception!")
            iCallback.onFail()
        }
    }

    /**
     * Sync form of getStorageInfo; the same fields are added to the SyncApi success object.
     */
    fun getStorageInfoSync(event: String): String {
        val preferenceName = getMd5PreferenceName()
        if (preferenceName.isBlank()) {
            return syncApi.getFailureRes(event, "PreferenceName is ${getMd5PreferenceName()}")
        }
        try {
            val sp = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

            val keys = sp?.all?.keys
            val array = JSONArray(keys)

            mCurSize = calculateCurrentSize()
            return syncApi.getSuccessRes(event)
                .put("keys", array)
                .put("currentSize", mCurSize / 1024)
                .put("limitSize", 10240)
                .toString()
        } catch (e: JSONException) {
            FLog.e(TAG, "getStorageInfo assemble result exception!")
            return syncApi.getFailureRes(event, e.localizedMessage)
        }
    }

    /**
     * Declared before the init block, so its initializer runs first and the count set in init is
     * kept. If the init block were moved above this line, the initializer would reset the count to
     * 0.
     */
    private var mCurSize: Int = 0

    /**
     * Every call asks AppletScopeManager again, so the name always follows the host's current app
     * id and user id, with a null user id passed as an empty string.
     */
    private fun getMd5PreferenceName() =
        AppletScopeManager.getLocalMD5PreferenceName(
            host.appId,
            host.finAppConfig.userId.nullToEmpty()
        )

    /**
     * Hands the name from getLocalPreferenceName and the MD5 name to SharedPrefsUtils.rename; it
     * runs before the first count so that count reads the file under its MD5 name.
     */
    private fun initPreferences() {
        val sp = AppletScopeManager.getLocalPreferenceName(
            host.appId,
            host.finAppConfig.userId.nullToEmpty()
        )

        SharedPrefsUtils.rename(activity, sp, getMd5PreferenceName())
    }

    /**
     * Adds the key length and the length of value.toString() for each entry; for example key "ab"
     * holding "hello" counts 7. An empty file gives 0.
     */
    private fun calculateCurrentSize(): Int {
        val sp =
            activity.getSharedPreferences(getMd5PreferenceName(), Context.MODE_PRIVATE)
        var size = 0
        sp.all?.entries?.forEach { (key, value) ->
            size += key.length + value.toString().length
        }
        return size
    }

    /**
     * Runs after activity and mCurSize are initialized, which both calls here rely on.
     */
    init {
        // 重命名 preference 的文件名
        initPreferences()

        mCurSize = calculateCurrentSize()
    }

    companion object {
        /**
         * Both limits are character counts: 10,485,760 for the total of all entries and 1,048,576
         * for one key plus its data.
         */
        const val DB_DATA_MAX_SIZE = 1024 * 10240 // 10M
        const val DB_KEY_MAX_SIZE = 1024 * 1024 // 1M

        private const val TAG = "StorageModuleHandler"
    }
}
