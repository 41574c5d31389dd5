package com.syvonix.lib.applet.page.components.picker.helper

import android.content.Context
import com.syvonix.lib.applet.picker.linkage.model.LinkageItem

object LinkageHelper {

    /** An item standing for the named one of a date column, to select it by. */
    fun createItem(context: Context, name: String): LinkageItem = LinkageItem(name)
}
