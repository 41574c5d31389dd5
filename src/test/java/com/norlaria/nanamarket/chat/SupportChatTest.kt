/*
 * Opens the customer support chat and an order's chat against a Firebase database holding one
 * greeting, sends a message and reads the stored conversation back. The chat token is either saved
 * on the user model or, when empty, left for the backend to give after sign-in.
 * showsConversationAndSends holds the shared steps: wait for the single greeting row, lay the list
 * out, type and send, idle the main looper, then compare the last stored message's sender and
 * text.
 */
package com.norlaria.nanamarket.chat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.chat.firebase.model.ChatModel
import custom.ui.components.CEditText
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.awaitUntil

/** The support chat and an order's chat: the conversation shows, and a sent message lands in the chat database. */
@RunWith(RobolectricTestRunner::class)
class SupportChatTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Encodes one JSON part as an unpadded, URL-safe Base64 segment of a JWT.
     */
    private fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    /** A conversation in the chat database at [url] holding the agent's greeting. */
    private fun saved(url: String, path: String) = FirebaseDatabase.getInstance(url).getReference(path)
        .also { it.push().setValue(ChatModel().apply { sender_id = "agent"; message_type = "text"; message_text = "How can we help?" }) }

    /** [chat] shows the greeting; a message sent from it lands in [messages] under [sender]. */
    private fun showsConversationAndSends(chat: Activity, messages: DatabaseReference, sender: String) {
        val list = chat.findViewById<RecyclerView>(R.id.recycleView_chat)
        awaitUntil { list.adapter?.itemCount == 1 }
        // RecyclerView makes view holders only during layout, so the list is measured and laid out
        // at a fixed size before row 0 is looked up.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("How can we help?", row.findViewById<TextView>(R.id.textView_chat_msg_text).text.toString())

        chat.findViewById<CEditText>(R.id.editText_chat_text).setText("Where is my order?")
        chat.findViewById<android.view.View>(R.id.imageView_chat_msg_button).performClick()
        // Runs the queued send and the database callbacks before the stored messages are read.
        shadowOf(Looper.getMainLooper()).idle()
        // The messages node comes back as a map keyed by push id, with each message as a nested
        // map.
        val sent = messages.get().result!!.value as Map<*, *>
        assertEquals(2, list.adapter!!.itemCount)
        // Only sender and text are compared, as a single map entry, so any other stored fields of
        // the message do not matter.
        assertEquals(mapOf(sender to "Where is my order?"), (sent.values.last() as Map<*, *>).let { mapOf(it["sender_id"] to it["message_text"]) })
    }

    @Test
    fun showsConversationAndSendsMessage() {
        // Expiry in epoch seconds, one hour ahead of now, so the token reads as not yet expired.
        val exp = System.currentTimeMillis() / 1000 + 3600
        // A token in three dot-separated parts: a header naming HS256, a payload holding only exp,
        // and a literal signature.
        LocaleProvider.saveUserModel(UserModel(userId = "u1", firebaseToken = part("{\"alg\":\"HS256\"}") + "." + part("{\"exp\":$exp}") + ".sig"))
        val messages = saved("https://chat-database.example/", "CustomerSupportChats/u1/messages")
        showsConversationAndSends(Robolectric.buildActivity(CustomerSupportActivity::class.java).setup().get(), messages, "u1")
    }

    @Test
    fun anOrdersSupportChatSendsIntoTheOrdersConversationAndMarksTheGreetingSeen() {
        val exp = System.currentTimeMillis() / 1000 + 3600
        LocaleProvider.saveUserModel(UserModel(userId = "u1", firebaseToken = part("{\"alg\":\"HS256\"}") + "." + part("{\"exp\":$exp}") + ".sig"))
        val messages = saved("https://chat-database.example/", "chats/O2/messages")
        showsConversationAndSends(Robolectric.buildActivity(CustomerSupportActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            CustomerSupportActivity::class.java).putExtra(CustomerSupportActivity.ORDER_ID_KEY, "O2")).setup().get(), messages, "u1")
        // The first stored message is the greeting pushed by saved.
        val greeting = (messages.get().result!!.value as Map<*, *>).values.first() as Map<*, *>
        // Opening the order's chat marks the greeting as seen by this user, stored as a map from
        // user id to true.
        assertEquals(mapOf("u1" to true), greeting["seen"])
    }

    @Test
    fun withoutAChatTokenTheSupportAndAnOrdersChatLoadOnceTheBackendGivesOne() {
        val session = backend.signIn("966501234567", "a1")
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = session.get("access_token").asString))
        val support = saved("https://chat-database.example/", "CustomerSupportChats/1001/messages")
        showsConversationAndSends(Robolectric.buildActivity(CustomerSupportActivity::class.java).setup().get(), support, "1001")

        // With the saved chat token emptied, the order's chat has to get one from the backend
        // before it can load.
        LocaleProvider.saveUserModel(LocaleProvider.getUserModel().apply { firebaseToken = "" })
        // A different database URL from the support chat's, so the conversation is read where the
        // order's chat keeps it.
        val order = saved("https://chat-db.example/", "chats/O2/messages")
        showsConversationAndSends(Robolectric.buildActivity(ChatActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra(ChatActivity.ORDER_ID_KEY, "O2")).setup().get(), order, "1001")
    }
}
