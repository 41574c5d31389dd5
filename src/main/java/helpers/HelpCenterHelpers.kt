/*
 * Extension functions give the help center and question group screens their LiveData observers,
 * tap handlers and support contacts. Each observer builds a fresh adapter on every emission.
 * Groups and questions use HelpRowsAdapter, and orders use HelpOrderRecyclerAdapter.
 * updateUnseenNumber then fills in each order's unseen count later, from the realtime database,
 * and redraws that row. Groups and questions reach the next screen as intent extras, and Gson
 * turns the WhatsApp setting into JSON for the trip.
 */
package helpers

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.chat.ChatActivity
import com.norlaria.nanamarket.chat.CustomerSupportActivity
import com.norlaria.nanamarket_v2.enities.Order
import com.norlaria.nanamarket_v2.enities.OrderSummary
import com.norlaria.nanamarket_v2.enities.Question
import com.norlaria.nanamarket_v2.presentation.helpcenter.HelpCenterActivity
import com.norlaria.nanamarket_v2.presentation.helpcenter.HelpOrderRecyclerAdapter
import com.norlaria.nanamarket_v2.presentation.helpcenter.QuestionGroupActivity
import com.norlaria.nanamarket_v2.presentation.helpcenter.QuestionSingleActivity
import email.EmailLauncher
import locale.LocaleProvider
import whatsapp.WhatsAppLauncher

/** The question groups: a tap opens the group's questions. */
fun HelpCenterActivity.observeOrders() = Observer<List<OrderSummary>> { groups ->
    binding.groupsRecycler.adapter = HelpRowsAdapter(groups, { it.name }) { group ->
        startActivity(Intent(this, QuestionGroupActivity::class.java)
            .putExtra("name", group.name)
            .putExtra("id", group.id)
            .putExtra("isLongAnswer", group.isLongAnswer)
            .putExtra("is_active_orders", group.isActiveOrders)
            .putExtra("whatsAppSetting", Gson().toJson(viewModel.defaultWhatsAppSetting)))
    }
}

/**
 * Every error, whatever its kind, shows the same short retry toast, and the throwable itself is
 * ignored.
 */
fun HelpCenterActivity.observeHelpErrors() = Observer<Throwable> {
    Toast.makeText(this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show()
}

/** The user's orders, each with its chat's unseen count. */
fun HelpCenterActivity.observeCartItems() = Observer<List<Order>> { list ->
    originalOrders = ArrayList(list)
    // These are two separate copies, so later changes to orders leave originalOrders as it was
    // delivered.
    orders = ArrayList(list)
    // A new adapter is made for each emission, so the whole list is rebuilt whenever the orders
    // change.
    val adapter = HelpOrderRecyclerAdapter(this)
    binding.ordersRecycler.adapter = adapter
    adapter.updateOrders(orders)
    // The index passed here must be the order's row in the adapter, because the count callback
    // redraws only that position.
    orders.forEachIndexed { i, order -> updateUnseenNumber(this, order, i) }
}

fun HelpCenterActivity.openHelpChat() {
    // The view model hears of the tap before the support chat opens.
    viewModel.orderChatClicked()
    startActivity(CustomerSupportActivity.getStartIntent(this, LocaleProvider.getUserModel().userId, false))
}

fun HelpCenterActivity.openOrder(order: Order, source: String?) {
    startActivity(ChatActivity.getStartIntent(this, order.id).putExtra(ChatActivity.SOURCE, source))
}

/** Counts the order chat's messages that the user has not seen and shows the count in row [position]. */
fun updateUnseenNumber(activity: HelpCenterActivity, order: Order, position: Int) {
    val userId = LocaleProvider.getUserModel().userId.orEmpty()
    // An order with no id is skipped with no read; otherwise its messages are read once, not
    // listened to.
    activity.remoteDataBase.getReference(ChatActivity.FOLDER_STORAGE_CHAT).child(order.id ?: return)
        .child("messages").get().addOnSuccessListener { snapshot ->
            order.unseenCount = (snapshot?.value as? Map<*, *>)?.values?.count { message ->
                message is Map<*, *> && message["sender_id"] != userId && (message["seen"] as? Map<*, *>)?.get(userId) != true
            } ?: 0
            // A message counts as unseen when it is a map, was not sent by this user, and its seen
            // map does not hold true under the user's id. An empty or non-map snapshot gives 0.
            activity.binding.ordersRecycler.adapter?.notifyItemChanged(position)
        }
}

/** Shows the group's name and loads its questions. */
fun QuestionGroupActivity.setupGroupUi() {
    // The title is set before loading; the questions arrive later through
    // observeGroupNotifications.
    binding.groupTitle.text = groupName
    viewModel.loadGroupItems(groupId)
}

/** The group's questions: a tap opens the question's answer. */
fun QuestionGroupActivity.observeGroupNotifications() = Observer<List<Question>> { questions ->
    binding.questionsRecycler.adapter = HelpRowsAdapter(questions, { it.title }) { question ->
        startActivity(Intent(this, QuestionSingleActivity::class.java)
            .putExtra("question", Gson().toJson(question))
            .putExtra("whatsAppSetting", Gson().toJson(whatsAppSetting)))
    }
}

fun QuestionGroupActivity.observeGroupErrors() = Observer<Throwable> {
    Toast.makeText(this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show()
}

/** WhatsApp when the group's setting turns it on, else an e-mail to support about the group. */
fun QuestionGroupActivity.contactSupport() {
    val user = LocaleProvider.getUserModel()
    // A null setting, or one that is not enabled, falls through to e-mail.
    if (whatsAppSetting?.enabled == true) {
        WhatsAppLauncher.openWithSetting(this, whatsAppSetting, groupName)
    } else {
        // The group name is the subject, and the body carries the user's name and mobile number
        // under localized labels.
        EmailLauncher.send(this, "info@shop.example", groupName,
            "${getString(R.string.customer_name)}: ${user.userName}\n${getString(R.string.mobile_number)}: ${user.userMobile}\n")
    }
}
