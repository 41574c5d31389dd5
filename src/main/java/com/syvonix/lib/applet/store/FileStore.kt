/*
 * Base for stores that keep each entity as one encoded JSON file under filesDir, below a root
 * built from StorageUtil.getSN() and the subclass's store path. Saving serializes with Gson,
 * encodes and writes, while reading decodes and then hands the text to the subclass's parseEntity.
 * An optional suffix puts an entity in a subfolder, and getAll, removeById and clear walk the
 * whole store folder, including those subfolders.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.FinClipSDKCoreUtil
import com.syvonix.lib.applet.utils.StorageUtil
import com.google.gson.Gson
import java.io.File
import java.io.IOException

abstract class FileStore<T> constructor(private val context: Context) {

    val gson: Gson = gSon

    /**
     * Computed once on first use, and every path of this store lies below filesDir plus this root.
     */
    val root by lazy { "/${StorageUtil.getSN()}/store" }

    abstract fun getStorePath(): String

    abstract fun parseEntity(content: String): T?

    abstract fun getEntityId(entity: T): String

    open fun getFileSuffix(entity: T): String? = null

    fun getFile(id: String, suffix: String? = null): File {
        return File(context.filesDir, "$root/${buildPath(id, suffix)}")
    }

    @Synchronized
    open fun loadEntity(id: String, suffix: String?): T? {
        return readFile(getFile(id, suffix))
    }

    @Synchronized
    open fun findById(id: String): T? {
        if (id.isEmpty()) return null
        return readFile(getFile(id))
    }

    private fun readFile(file: File): T? {
        // Missing files and directories read as null. Exceptions from decoding or from parseEntity
        // are not caught here, so they reach the caller.
        if (!file.exists() || file.isDirectory) {
            return null
        }
        val content = decodeContent(file.readText())

        return parseEntity(content)
    }

    /**
     * 获取全部实体
     */
    @Synchronized
    open fun getAll(): List<T>? {
        val dir = File(context.filesDir, "$root${getStorePath()}")
        // Null when the store folder does not exist, while an existing empty folder gives an empty
        // list.
        if (!dir.isDirectory) return null

        val result = mutableListOf<T>()

        // Recurses into the suffix subfolders, so entities of every suffix are returned. Files
        // that parse to null are skipped.
        fun listFiles(file: File) {
            file.listFiles()?.forEach {
                if (it.isDirectory) {
                    listFiles(it)
                } else {
                    readFile(it)?.let { entity ->
                        result.add(entity)
                    }
                }
            }

        }
        listFiles(dir)
        return result
    }

    @Synchronized
    open fun save(entity: T) {
        try {
            // ensureFile creates any missing parent folders and the file, and writeText replaces
            // earlier content. A failure is only logged, so callers cannot tell that a save
            // failed.
            getFile(getEntityId(entity), getFileSuffix(entity)).also { ensureFile(it) }.writeText(encodeContent(toJson(entity)))
        } catch (e: Exception) {
            FLog.e("FileStore", "save file error", e)
        }
    }

    open fun toJson(entity: T): String {
        return gson.toJson(entity)
    }

    /**
     * Example: store path /applet, id 42 and suffix v give /applet/v/42, while a null or empty
     * suffix gives /applet/42.
     */
    private fun buildPath(id: String, suffix: String?): String {
        return if (suffix.isNullOrEmpty()) "${getStorePath()}/$id" else "${getStorePath()}/$suffix/$id"
    }

    @Synchronized
    open fun removeById(id: String) {
        val dir = File(context.filesDir, "$root${getStorePath()}")
        if (!dir.isDirectory) return

        // Deletes each file whose name equals id in any subfolder, which removes that id under all
        // suffixes at once.
        fun removeFile(file: File) {
            file.listFiles()?.forEach {
                if (it.isDirectory) {
                    removeFile(it)
                } else {
                    if (it.name == id) {
                        it.delete()
                    }
                }
            }
        }
        removeFile(dir)
    }

    @Synchronized
    open fun clear() {
        val file = File(context.filesDir, "$root${getStorePath()}")
        if (!file.isDirectory) return
        FileUtils.deleteFile(file.absolutePath)

    }

    @Throws(IOException::class)
    fun ensureFile(fileName: File) {
        if (fileName.parentFile?.exists() != true) {
            fileName.parentFile?.mkdirs()
        }
        if (!fileName.exists()) {
            fileName.createNewFile()
        }
    }
    
    @Synchronized
    fun decodeContent(content: String): String {
        // 内容缺少加密前缀时先补上前缀再解密
        val contentNew = if (!content.contains("__&SM&__")) {
            "__&SM&__" + content
        } else {
            content
        }
        return FinClipSDKCoreUtil.getFinClipSDKCore().decodeContentBySM(contentNew)
    }

    @Synchronized
    fun encodeContent(content: String): String {
        return FinClipSDKCoreUtil.getFinClipSDKCore().encodeContentBySM(content)
    }
}
