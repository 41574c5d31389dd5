/*
 * Holds handlers by key in insertion order and creates new ones by reflection from a class name.
 * Removing a handler also destroys its view, using the params, activity and view stored on that
 * handler.
 */
package com.syvonix.lib.applet.page.components.embed.xcomponent

class XComponentHandlerRegistry {
    private val handlers = LinkedHashMap<String, AppletXComponentHandler>()

    fun createHandler(className: String?): AppletXComponentHandler? {
        if (className == null) return null
        return try {
            // Returns null for a missing class, a class with no usable no-argument constructor, or
            // a class that is not a handler.
            Class.forName(className).newInstance() as AppletXComponentHandler
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getHandler(key: String): AppletXComponentHandler? = handlers[key]

    fun removeHandler(key: String) {
        val handler = handlers.remove(key)
        handler?.destroyXComponent(handler.xParams, handler.host.activity, handler.xComponentView)
    }

    fun registerHandler(key: String, handler: AppletXComponentHandler) {
        // An existing key is overwritten without destroying the previous handler's view.
        handlers[key] = handler
    }

    fun destroyAll() {
        // The keys are copied because removeHandler changes the map during the loop.
        handlers.keys.toList().forEach { removeHandler(it) }
        handlers.clear()
    }
}
