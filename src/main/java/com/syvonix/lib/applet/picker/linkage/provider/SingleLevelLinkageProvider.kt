/*
 * Gives the next wheel the children of the LinkageItem selected on the first wheel. With nothing
 * selected, it gives an empty list.
 */
package com.syvonix.lib.applet.picker.linkage.provider

import com.syvonix.lib.applet.externallib.picker.provider.IOneWheelProvider
import com.syvonix.lib.applet.externallib.wheel.WheelView
import com.syvonix.lib.applet.picker.linkage.model.LinkageItem

class SingleLevelLinkageProvider : IOneWheelProvider {
    override fun getLinkageData(linkage1Wv: WheelView): List<Any> {
        // Throws ClassCastException if the wheel holds items that are not LinkageItem.
        val nowItem = linkage1Wv.selectedItem as LinkageItem?
        return nowItem?.subLevelList ?: emptyList()
    }
}
