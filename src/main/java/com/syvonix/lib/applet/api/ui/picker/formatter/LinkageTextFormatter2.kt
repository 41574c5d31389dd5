package com.syvonix.lib.applet.api.ui.picker.formatter

import com.syvonix.lib.applet.externallib.wheel.formatter.TextFormatter
import com.syvonix.lib.applet.picker.linkage.model.RegionModel

/** Shows a region's province, city or area by its name. */
class LinkageTextFormatter2 : TextFormatter {
    override fun formatText(item: Any?): String = when (item) {
        is RegionModel -> item.name
        is RegionModel.City -> item.name
        is RegionModel.City.Area -> item.name
        else -> item?.toString().orEmpty()
    }
}
