/*
 * Keeps applets on disk and in a memory cache, split by applet type so that a release copy and a
 * non-release copy of one id are stored apart. The type-taking methods turn the type into a folder
 * and key prefix, while save takes it from the applet's own type field.
 */
package com.syvonix.lib.applet.store

import android.content.Context
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.modules.store.FinAppletType

class AppletStore(context: Context, background: Boolean) :
    MemoryCacheStore<FinApplet>(context, background) {

    /**
     * Null for RELEASE, so release applets use the plain id for both path and key. Any other type
     * yields its value: value v and id 42 give file applet/v/42 and cache key v_42.
     */
    private fun typeSuffix(type: FinAppletType) = when (type) {
        FinAppletType.RELEASE -> null
        else -> type.value
    }

    @Synchronized
    public fun fetchWithType(id: String, appType: FinAppletType, reload: Boolean): FinApplet? {
        return super.fetch(id, typeSuffix(appType), reload)
    }

    @Synchronized
    override fun findById(id: String): FinApplet? {
        return super.findById(id)
    }

    @Synchronized
    override fun getAll(): List<FinApplet>? {
        return super.getAll()
    }

    @Synchronized
    public fun loadWithType(id: String, appType: FinAppletType): FinApplet? {
        return super.loadEntity(id, typeSuffix(appType))
    }

    /** The applet of [id] as the device keeps it for its type ("release", ...). */
    fun queryApplet(id: String, appType: String?): FinApplet? =
        loadWithType(id, FinAppletType.parse(appType ?: FinAppletType.RELEASE.value))

    @Synchronized
    override fun clear() {
        super.clear()
    }

    @Synchronized
    override fun removeById(id: String) {
        super.removeById(id)
    }
    
    /**
     * The entity passed in is changed: it gets the current time as last used before it is written
     * to the cache and the disk.
     */
    public fun markUsedAndSave(entity: FinApplet) {
        entity.apply {
            timeLastUsed = System.currentTimeMillis()
        }
        super.save(entity)
    }

    override fun getEntityId(entity: FinApplet): String {
        return entity.id
    }

    override fun getFileSuffix(entity: FinApplet): String? {
        return entity.appletType?.let {
            if(it.isNullOrEmpty()) return null
            typeSuffix(FinAppletType.parse(it))
        }
    }

    override fun getStorePath(): String {
        return "/applet"
    }

    override fun parseEntity(content: String): FinApplet? {
        return gson.fromJson(content, FinApplet::class.java)
    }

}
