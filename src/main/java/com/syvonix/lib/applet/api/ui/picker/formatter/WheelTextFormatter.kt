package com.syvonix.lib.applet.api.ui.picker.formatter

import com.syvonix.lib.applet.externallib.wheel.formatter.TextFormatter
import com.syvonix.lib.applet.picker.linkage.model.LinkageItem

/** Shows a picker column's item by its name. */
class WheelTextFormatter : TextFormatter {
    override fun formatText(item: Any?): String = (item as? LinkageItem)?.name ?: item?.toString().orEmpty()
}
