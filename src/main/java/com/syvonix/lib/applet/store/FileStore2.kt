/*
 * Keeps a list of entities in one text file with one encoded line per entity. saveAll rewrites the
 * whole file. append2 adds a single line without reading the file first. put, removeAll,
 * removeById2 and removeIf each read the full list, change it in memory and write it back through
 * saveAll. Subclasses supply keyOf, which defines identity, and fromLine, which parses a line;
 * lines it returns null for are dropped. The synchronized methods lock on the instance, so these
 * read-modify-write sequences do not interleave within one store object.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import com.syvonix.lib.applet.modules.log.FLog

abstract class FileStore2<T>(context: Context) : FileStore<List<T>>(context) {

    private val fileName = "data"

    /**
     * Empty lines are skipped, and any line fromLine cannot parse is dropped, so one bad line
     * loses only its own entity.
     */
    override fun parseEntity(content: String): List<T> =
            content.split("\n").filter { it.isNotEmpty() }.mapNotNull { fromLine(it) }

    override fun toJson(entity: List<T>): String =
            entity.joinToString("\n") { gson.toJson(it) }

    /**
     * Every list maps to the same id, so the whole collection lives in a single file.
     */
    override fun getEntityId(entity: List<T>): String = fileName

    @Synchronized
    open fun saveAll(entity: List<T>) {
        try {
            val file = getFile(getEntityId(entity))
            ensureFile(file)
            // The trailing newline lets a later append2 start on a fresh line; an empty list
            // writes just "\n", which readList skips as blank.
            val content = entity.joinToString("\n") { encodeContent(toLine(it)) } + "\n"
            file.writeText(content)
        } catch (e: Exception) {
            FLog.e("FileStore", "save error", e)
        }
    }

    @Synchronized
    open fun append2(entity: T) {
        try {
            val file = getFile(fileName)
            ensureFile(file)
            // Appends without checking keys, so unlike put it can leave two entries with the same
            // key.
            val line = encodeContent(gson.toJson(entity)) + "\n"
            file.appendText(line)
        } catch (e: Exception) {
            FLog.e("FileStore", "append error", e)
        }
    }

    open fun toLine(entity: T): String {
        return gson.toJson(entity)
    }

    @Synchronized
    open fun clear2() {
        removeById(fileName)
    }

    abstract fun keyOf(entity: T): String

    abstract fun fromLine(line: String): T?

    @Synchronized
    open fun readAll(): List<T>? = readList(fileName)

    @Synchronized
    fun put(entity: T) {
        val entities = readAll()
        val allEntities = entities.orEmpty().toMutableList()
        // Any stored entry with the same key is removed before adding, so put acts as an upsert
        // and moves the entity to the end, e.g. stored [a, b] then put(a') gives [b, a'].
        allEntities.removeAll { keyOf(it) == keyOf(entity) }
        allEntities.add(entity)
        saveAll(allEntities)
    }

    @Synchronized
    fun removeAll(entities: List<T>) {
        val allEntities = readAll().orEmpty().toMutableList()
        // Entities are matched by keyOf, not by equality, so a different object with the same key
        // is also removed.
        allEntities.removeAll { keyOf(it) in entities.map { keyOf(it) } }
        saveAll(allEntities)
    }

    @Synchronized
    fun removeById2(id: String) {
        val allEntities: MutableList<T> = readAll().orEmpty().toMutableList()
        allEntities.removeAll { keyOf(it) == id }
        saveAll(allEntities)
    }

    @Synchronized
    fun removeIf(predicate: (T) -> Boolean) {
        val allEntities: MutableList<T> = readAll().orEmpty().toMutableList()
        allEntities.removeAll(predicate)
        saveAll(allEntities)
    }

    @Synchronized
    open fun readList(id: String): List<T>? {
        val file = getFile(id)
        // A missing file yields null rather than an empty list, which is why the mutators above
        // call orEmpty.
        if (file.exists()) {
            return file.readLines()
                    .filter { line -> line.isNotBlank() }
                    .map { decodeContent(it) }
                    .mapNotNull { fromLine(it) }
        }
        return null
    }

}
