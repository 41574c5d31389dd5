/*
 * Shows AppletSubscribeMessageDialog with templates built in the test and reads what its callback
 * gets; it also opens AppletNoticeManageActivity with a template as JSON and reads what it
 * returns. The dialog writes its answers into the very TemplateInfo objects passed in, so the
 * tests check both the callback's list and the templates themselves after a click. Switches sit in
 * RecyclerView rows, which exist only once the list is measured and laid out, so switchAt forces a
 * layout before looking a row up.
 */
package com.syvonix.lib.applet

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletSubscribeDialogCallback
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletNoticeManageActivity
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletSubscribeMessageDialog
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.rest.model.TemplateChannelInfo
import com.syvonix.lib.applet.rest.model.TemplateInfo
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user answers an applet's message templates in the subscribe dialog, and changes a template's channels on the notice-management screen. */
@RunWith(RobolectricTestRunner::class)
class SubscribeMessageTest {
    /**
     * Provides the activity the dialog is shown on.
     */
    private val host = TestHost("notice-demo")
    private val answers = mutableListOf<List<TemplateInfo>>()

    /**
     * Each status becomes one channel named by its position, so template("t1", "News", 1, 1) has
     * channels c0 and c1, both with status 1.
     */
    private fun template(id: String, title: String, vararg statuses: Int, authorizationType: Int = 1) = TemplateInfo(
        id, title, statuses.mapIndexed { i, status -> TemplateChannelInfo("Channel $i", "c$i", status) }, authorizationType
    )

    /**
     * Shows the dialog and idles before the test touches its views.
     */
    private fun show(vararg templates: TemplateInfo): Dialog = AppletSubscribeMessageDialog(
        host.activity, FinAppInfo("notice-demo", "release", "Demo", null), templates.toList(), FinAppConfig(),
        object : AppletSubscribeDialogCallback {
            override fun onComplete(templates: List<TemplateInfo>) { answers += templates }
        }
    ).apply { show(); idle() }

    /**
     * idleFor runs delayed posts within the second as well as those due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun switchAt(list: RecyclerView, position: Int) = list.run {
        // Measuring and laying out at 1080 by 1920 makes the rows exist, so the view holder lookup
        // does not return null.
        measure(0, 0); layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<Switch>(R.id.finSwChannel)
    }

    @Test
    fun allowKeepsTheChannelsChosenAndDenyTurnsThemAllOff() {
        val news = template("t1", "News", 1, 1)
        show(news).run {
            // Opening the first template's row shows its channels; turning the first switch off
            // moves channel 0 from 1 to 2, and allow answers accept while keeping that choice.
            findViewById<View>(R.id.finRlTemplate1).performClick(); idle()
            switchAt(findViewById(R.id.rvNotificationPermissions), 0).performClick()
            findViewById<Button>(R.id.finBtnAllow).performClick()
        }
        assertEquals(listOf("accept"), answers[0].map { it.authResult })
        assertEquals(listOf(2, 1), news.channels.map { it.channelStatus })

        show(news).run {
            // With the box checked, deny also sets authorizationType to 2, besides turning every
            // channel to 2.
            findViewById<CheckBox>(R.id.finCheckBox).isChecked = true
            findViewById<Button>(R.id.finBtnDeny).performClick()
        }
        assertEquals("reject", answers[1][0].authResult)
        assertEquals(2, news.authorizationType)
        assertEquals(listOf(2, 2), news.channels.map { it.channelStatus })
    }

    @Test
    fun onlyNewTitledTemplatesAreShownButAllAreAnswered() {
        val kept = template("t0", "Kept", 1, authorizationType = 2)
        // The second template repeats a title, the third has no id and the fourth already has
        // authorizationType 2, so only the first gets a row and the second row is hidden.
        val dialog = show(template("t1", "News", 2), template("t2", "News", 1), template("", "No id", 1), kept)

        assertEquals(View.GONE, dialog.findViewById<View>(R.id.finRlTemplate2).visibility)
        // The first template's only channel has status 2, shown as Not received.
        assertEquals("Not received", dialog.findViewById<TextView>(R.id.finTvDetail1).text.toString())
        assertFalse(dialog.findViewById<Button>(R.id.finBtnAllow).isEnabled)
        dialog.findViewById<Button>(R.id.finBtnDeny).performClick()
        // Deny still answers all four in order: the shown one rejected, the two left out marked
        // filter, and the kept one accept.
        assertEquals(listOf("reject", "filter", "filter", "accept"), answers[0].map { it.authResult })
    }

    @Test
    fun theNoticeScreenListsTheChannelsAndReturnsTheChangedTemplate() {
        // The template goes in as JSON, the way the screen reads it, with its channels at 1 and 2.
        val json = getGSon().toJson(template("t1", "News", 1, 2))
        fun open() = Robolectric.buildActivity(AppletNoticeManageActivity::class.java,
            Intent().putExtra("EXTRA_APP_ID", "notice-demo").putExtra("EXTRA_TEMPLATE_JSON", json)).setup().get()

        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.rv)
        // Status 1 shows as checked and status 2 as unchecked.
        assertEquals(listOf(true, false), (0..1).map { switchAt(list, it).isChecked })
        // Turning on the second switch sets its channel to 1; finishing then returns RESULT_OK and
        // the changed template, marked accept.
        switchAt(list, 1).performClick()
        screen.finish()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val changed = getGSon().fromJson(shadowOf(screen).resultIntent.getStringExtra("EXTRA_TEMPLATE_JSON"), TemplateInfo::class.java)
        assertEquals(listOf(1, 1), changed.channels.map { it.channelStatus })
        assertEquals("accept", changed.authResult)

        val unchanged = open()
        // Two clicks put the switch back where it was, so nothing changed and the screen finishes
        // with RESULT_CANCELED.
        switchAt(unchanged.findViewById(R.id.rv), 0).apply { performClick(); performClick() }
        unchanged.finish()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).resultCode)
    }
}
