/*
 * Walks the help center from its group and order lists to one question and its contact e-mail, for
 * a user signed in on the local Backend. Each click starts the next activity. next reads that
 * intent from the Robolectric shadow, and the test builds the activity from it, because
 * Robolectric does not launch started activities on its own. rows reads each row's text, whether
 * the row view is itself a TextView or holds one with the id title.
 */
package com.norlaria.nanamarket_v2.presentation.helpcenter

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.R
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.awaitUntil

/** The help center: the question groups and orders from the backend, a group's questions, an answer and its contact e-mail. */
@RunWith(RobolectricTestRunner::class)
class HelpCenterTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    private fun RecyclerView.rows(): List<String> {
        measure(0, 0); layout(0, 0, 1000, 4000)
        return (0 until adapter!!.itemCount).map { (findViewHolderForAdapterPosition(it)!!.itemView as? TextView
            ?: findViewHolderForAdapterPosition(it)!!.itemView.findViewById(R.id.title)).text.toString() }
    }

    /**
     * When no activity was started, the null result fails at this non-null Intent return.
     */
    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity

    @Test
    fun groupsQuestionsAnswerAndContact() {
        val mobile = "966501234567"
        val token = backend.signIn(mobile, "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = mobile, userId = "1001", userName = "Sara Haddad", userToken = token))

        val center = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        val groups = center.findViewById<RecyclerView>(R.id.groupsRecycler)
        val orders = center.findViewById<RecyclerView>(R.id.ordersRecycler)
        // Both lists fill from the Backend after setup, so the test waits until each one has
        // items.
        awaitUntil { (groups.adapter?.itemCount ?: 0) > 0 && (orders.adapter?.itemCount ?: 0) > 0 }
        // Order O2 is still being prepared, so the group about active orders shows too; the newest order first.
        assertEquals(listOf("My order", "Payments", "My account"), groups.rows())
        assertEquals(2, orders.adapter!!.itemCount)

        // Position 0 is "My order", so the question screen opens for that group.
        groups.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val group = Robolectric.buildActivity(QuestionGroupActivity::class.java, center.next()).setup().get()
        val questions = group.findViewById<RecyclerView>(R.id.questionsRecycler)
        awaitUntil { (questions.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("Where is my order?", "Can I change my delivery time?"), questions.rows())

        // Position 1 is the second question, and the single-question screen must show its title.
        questions.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val single = Robolectric.buildActivity(QuestionSingleActivity::class.java, group.next()).setup().get()
        assertEquals("Can I change my delivery time?", single.findViewById<TextView>(R.id.questionTitle).text.toString())
        single.findViewById<android.view.View>(R.id.contact).performClick()
        val mail = single.next()
        assertEquals("mailto:info@shop.example", mail.data.toString())
        // The body is built from the stored user's name and mobile, and each line ends in a
        // newline.
        assertEquals("Customer name: Sara Haddad\nMobile number: 966501234567\n", mail.getStringExtra(Intent.EXTRA_TEXT))
    }
}
