package com.syvonix.lib.applet.page.components.picker.formatter

import android.content.Context
import com.syvonix.lib.applet.externallib.wheel.formatter.TextFormatter
import com.syvonix.lib.applet.picker.linkage.model.LinkageItem

/** Shows a date column's item by its name, which carries its year, month or day suffix. */
class LinkageTextFormatter(context: Context) : TextFormatter {
    override fun formatText(item: Any?): String = (item as? LinkageItem)?.name ?: item?.toString().orEmpty()
}
