/*
 * Fills each lower wheel from the subLevelList of the LinkageItem selected on the wheel above it,
 * or with an empty list when nothing is selected.
 */
package com.syvonix.lib.applet.picker.linkage.provider

import com.syvonix.lib.applet.externallib.picker.provider.ITwoWheelProvider
import com.syvonix.lib.applet.externallib.wheel.WheelView
import com.syvonix.lib.applet.picker.linkage.model.LinkageItem

class TwoLevelLinkageProvider : ITwoWheelProvider {

    override fun getLinkageData(linkage1Wv: WheelView): List<Any> {
        val nowItem = linkage1Wv.selectedItem as LinkageItem?
        return nowItem?.subLevelList ?: emptyList()
    }

    /**
     * The third wheel's items come from the children of the item selected on the second wheel.
     */
    override fun getLinkageData(linkage1Wv: WheelView, linkage2Wv: WheelView): List<Any> {
        val nowItem = linkage2Wv.selectedItem as LinkageItem?
        return nowItem?.subLevelList ?: emptyList()
    }
}
