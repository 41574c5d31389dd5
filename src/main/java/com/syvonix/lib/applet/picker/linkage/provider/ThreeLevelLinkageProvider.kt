/*
 * Feeds a region, city and area picker. The second wheel lists the cities of the region selected
 * on the first wheel. The third lists the areas of the city selected on the second. Empty lists
 * come back when nothing is selected.
 */
package com.syvonix.lib.applet.picker.linkage.provider

import com.syvonix.lib.applet.externallib.picker.provider.ITwoWheelProvider
import com.syvonix.lib.applet.externallib.wheel.WheelView
import com.syvonix.lib.applet.picker.linkage.model.RegionModel

class ThreeLevelLinkageProvider : ITwoWheelProvider {

    override fun getLinkageData(linkage1Wv: WheelView): List<Any> {
        val nowItem = linkage1Wv.selectedItem as RegionModel?
        return nowItem?.city ?: emptyList()
    }

    override fun getLinkageData(linkage1Wv: WheelView, linkage2Wv: WheelView): List<Any> {
        // The selected item must be a RegionModel.City, or the cast throws.
        val nowItem = linkage2Wv.selectedItem as RegionModel.City?
        return nowItem?.area ?: emptyList()
    }
}
