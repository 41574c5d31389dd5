package com.norlaria.nanamarket.chat

import android.os.Looper
import android.util.Base64
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.chat.firebase.model.ChatModel
import custom.ui.components.CEditText
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The support chat: the conversation shows, and a sent message lands in the chat database. */
@RunWith(RobolectricTestRunner::class)
class SupportChatTest {
    private fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    @Test
    fun showsConversationAndSendsMessage() {
        val exp = System.currentTimeMillis() / 1000 + 3600
        LocaleProvider.saveUserModel(UserModel(userId = "u1", firebaseToken = part("{\"alg\":\"HS256\"}") + "." + part("{\"exp\":$exp}") + ".sig"))
        val messages = FirebaseDatabase.getInstance("https://chat-database.example/").getReference("CustomerSupportChats/u1/messages")
        messages.push().setValue(ChatModel().apply { sender_id = "agent"; message_type = "text"; message_text = "How can we help?" })

        val activity = Robolectric.buildActivity(CustomerSupportActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycleView_chat)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("How can we help?", row.findViewById<TextView>(R.id.textView_chat_msg_text).text.toString())

        activity.findViewById<CEditText>(R.id.editText_chat_text).setText("Where is my order?")
        activity.findViewById<android.view.View>(R.id.imageView_chat_msg_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sent = messages.get().result!!.value as Map<*, *>
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(mapOf("u1" to "Where is my order?"), (sent.values.last() as Map<*, *>).let { mapOf(it["sender_id"] to it["message_text"]) })
    }
}
