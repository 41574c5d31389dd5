/*
 * Calls showActionSheet through ApisManager with three items, one of them empty, and drives the
 * BottomSheet that results. One Answers instance collects the answers across all three shows.
 * Picking "Send" dismisses the sheet and answers tapIndex 2, its place in itemList, counting the
 * empty item. Cancel and Back each add a "cancel" failure and no further success.
 */
package com.syvonix.lib.applet

import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.api.dialog.c_2
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.withText

/** showActionSheet shows the items in a bottom sheet: a picked item answers its index in itemList, cancel and back fail with "cancel". */
@RunWith(RobolectricTestRunner::class)
class ActionSheetTest {

    private val apis = ApisManager().apply { add(c_2(TestHost())) }
    private val answers = Answers()

    private fun show(): BottomSheet {
        apis.invokeAsync("showActionSheet", """{"alertText":"Share","itemList":["Copy","","Send"],"itemColor":"#ff0000"}""", answers)
        // The latest dialog is taken as the one just shown, so each show must come right before
        // its clicks.
        return ShadowDialog.getLatestDialog() as BottomSheet
    }

    @Test
    fun pickedItemAnswersItsIndexAndCancelFails() {
        show().apply {
            window!!.decorView.withText("Send")!!.performClick()
            assertFalse(isShowing)
        }
        assertEquals(2, answers.ok.single()!!.getInt("tapIndex"))

        show().window!!.decorView.withText("Cancel")!!.performClick()
        show().onBackPressed()
        assertEquals(listOf("cancel", "cancel"), answers.failed.map { it!!.getString("errMsg") })
        assertEquals(1, answers.ok.size)
    }
}
