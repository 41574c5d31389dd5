/*
 * Drives the feedback flow screen by screen: the menu, the question-type list, the submit form
 * with its picture picker, the media viewer and the success screen, with the store server
 * receiving the report. Each next screen is built from the intent the previous activity started,
 * and lists are forced through measure and layout so their rows exist. The second test opens the
 * submit form directly and checks that two incomplete reports are refused before anything is sent.
 */
package com.syvonix.lib.applet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.modules.feedback.FeedBackAppletActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.awaitOnMainLooper
import testing.awaitUntil

/** An applet's user reports a problem: its type, a text and a picture (which opens in the media viewer) go to the store server, and the success screen shows. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val backend = Backend().start()
    /**
     * The store config points at the backend's url, so the submitted feedback and picture reach
     * it.
     */
    private val host = TestHost("feedback-demo").apply { finAppInfo.finStoreConfig = FinStoreConfig(apiServer = backend.url) }

    @After
    fun stopBackend() = backend.stop()

    /** Opens the screen [intent] starts, as Android would. */
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /** The next screen [activity] started (a picker started for a result is no screen of the flow). */
    private fun next(activity: Activity) = open(awaitOnMainLooper {
        // generateSequence drains the started intents until none is left; firstOrNull keeps the
        // first one that names a component, skipping an implicit picker intent, and yields null if
        // there is none.
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }
    }!!)

    /**
     * A RecyclerView creates no view holders until it is measured and laid out; the 1080x1920
     * bounds give the rows room, and a row that is still not laid out makes
     * findViewHolderForAdapterPosition return null, which the !! turns into a failure.
     */
    private fun row(activity: Activity, list: Int, position: Int) = activity.findViewById<RecyclerView>(list).run {
        measure(0, 0); layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Opens the submit form by class name with the app id and the question type and sub-type
     * extras, bypassing the menu and the type list.
     */
    private fun submitScreen(type: String, subType: String) = open(Intent().setClassName(host.activity, "com.syvonix.lib.applet.modules.feedback.FeedBackSubmitActivity")
        .putExtra("EXTRA_APP_ID", "feedback-demo").putExtra("QUESTION_TYPE", type).putExtra("QUESTION_SUB_TYPE_KEY", subType))

    @Test
    fun aPickedTypeTextAndPictureAreSubmitted() {
        val menu = open(Intent(host.activity, FeedBackAppletActivity::class.java).putExtra("EXTRA_APP_ID", "feedback-demo"))
        menu.findViewById<TextView>(R.id.ll_function_error).performClick()
        val types = next(menu)
        // The first type row is the one that yields feedbackType dysfunction and problemType
        // cantOpenApp in the sent report.
        row(types, R.id.rv_question_types, 0).performClick()
        val submit = next(types)
        submit.findViewById<EditText>(R.id.et_content).setText("The mini program does not open at all")
        // Clicking the empty first image slot starts a picker for a result; the test takes its
        // intent rather than opening it.
        row(submit, R.id.rv_question_imgs, 0).findViewById<android.view.View>(R.id.tv_img).performClick()
        val picker = shadowOf(submit).nextStartedActivityForResult
        // The file's bytes are later compared byte for byte with what the server stored.
        val photo = File.createTempFile("shot", ".png").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        // Returning RESULT_OK with the file's uri is what a picker would hand back.
        shadowOf(submit).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The counter shows pictures added over the maximum, so 1/4 means the picture was
        // accepted.
        awaitUntil { submit.findViewById<TextView>(R.id.tv_img_count).text.toString() == "1/4" }
        // Clicking the same slot now that it holds the picture opens the media viewer instead of
        // the picker.
        row(submit, R.id.rv_question_imgs, 0).findViewById<android.view.View>(R.id.tv_img).performClick()
        // The viewer's content is a ViewPager2 with one page per picture, here one.
        val viewer = next(submit).findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals(1, (viewer as androidx.viewpager2.widget.ViewPager2).adapter!!.itemCount)
        submit.findViewById<TextView>(R.id.btnSubmit).performClick()
        val success = next(submit)

        assertEquals("Feedback submitted", success.findViewById<TextView>(R.id.tv_submit_success_title).text.toString())
        // Exactly one feedback must have arrived; its three fields joined by spaces give the
        // expected line.
        val sent = backend.feedbacks().single()
        assertEquals("dysfunction cantOpenApp The mini program does not open at all",
            listOf("feedbackType", "problemType", "problemDesc").joinToString(" ") { sent.get(it).asString })
        // imageUrls names a file on the backend's net disk, whose bytes must equal the picked
        // photo.
        assertTrue(backend.netDiskFile(sent.get("imageUrls").asString)!!.contentEquals(photo.readBytes()))
        // After success, all three earlier screens of the flow finish.
        assertTrue(submit.isFinishing && types.isFinishing && menu.isFinishing)
    }

    @Test
    fun aComplaintWithoutTextOrAShortDescriptionIsRefused() {
        // A complaint with its allow box ticked but no text is refused with a toast.
        val complaint = submitScreen("complaint", "FAKE")
        complaint.findViewById<CheckBox>(R.id.cb_allow).isChecked = true
        complaint.findViewById<TextView>(R.id.btnSubmit).performClick()
        assertEquals("Please describe what you are reporting", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text.toString())

        val problem = submitScreen("dysfunction", "CRASH")
        // "Crashes" is 7 characters, under the 10-character minimum the toast names.
        problem.findViewById<EditText>(R.id.et_content).setText("Crashes")
        problem.findViewById<TextView>(R.id.btnSubmit).performClick()
        assertEquals("Please describe the problem in at least 10 characters",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text.toString())
        // Neither refusal sends a report or opens another screen.
        assertTrue(backend.feedbacks().isEmpty())
        assertNull(shadowOf(problem).nextStartedActivity)
    }
}
