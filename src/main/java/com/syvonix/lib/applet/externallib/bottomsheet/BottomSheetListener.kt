package com.syvonix.lib.applet.externallib.bottomsheet

import android.view.MenuItem

/** What a [BottomSheet] tells: shown, an item picked, dismissed (with how, [DISMISS_EVENT_ITEM_SELECTED] or [DISMISS_EVENT_MANUAL]). */
interface BottomSheetListener {

    fun onSheetShown(bottomSheet: BottomSheet, `object`: Any?)

    fun onSheetItemSelected(bottomSheet: BottomSheet, item: MenuItem, `object`: Any?)

    fun onSheetDismissed(bottomSheet: BottomSheet, `object`: Any?, dismissEvent: Int)

    companion object {
        const val DISMISS_EVENT_MANUAL = -1
        const val DISMISS_EVENT_ITEM_SELECTED = 0
    }
}
