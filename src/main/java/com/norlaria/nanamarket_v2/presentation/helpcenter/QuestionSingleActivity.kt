/*
 * Shows one help-center question whose JSON arrives in the launching Intent: it renders the answer
 * as markdown and wires the back, WhatsApp and contact buttons. onCreate and onNewIntent both run
 * setupContent, which re-reads the extras on every call, so a question delivered to a running
 * instance replaces the one on screen. The contact button sends an email when the UI state has no
 * link and otherwise opens the link in a WebView screen.
 */
package com.norlaria.nanamarket_v2.presentation.helpcenter

import guest.GuestUserChecker
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.WebViewActivity
import com.norlaria.nanamarket_v2.enities.Question
import com.norlaria.nanamarket_v2.enities.WhatsAppSetting
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import com.google.gson.Gson
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import r8.ActivitySingleQuestionBinding2 as ActivitySingleQuestionBinding
import email.EmailLauncher
import kotlinx.android.synthetic.main.activity_single_question.*
import navigation.openHome
import questions.QuestionUiState
import locale.LocaleProvider
import whatsapp.WhatsAppLauncher

@AndroidEntryPoint(AppCompatActivity::class)
class QuestionSingleActivity : Hilt_QuestionSingleActivity() {

    private val viewModel by viewModels<MainUserViewModel>()
    private val gson = Gson()

    private var whatsAppSetting: WhatsAppSetting? = null
    private var whatsAppSource: String? = null

    private var isRtl = false

    /**
     * The first access sets the activity's content view. The synthetic lookups of backBtn,
     * whatsapp and contact depend on that view, so binding must be touched before them in
     * setupContent.
     */
    val binding: ActivitySingleQuestionBinding by lazy {
        DataBindingUtil.setContentView<ViewDataBinding>(
            this,
            R.layout.activity_single_question
        ) as ActivitySingleQuestionBinding
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContent()

    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without this, getIntent would still return the first Intent and setupContent would show
        // the old question again.
        setIntent(intent)
        setupContent()

    }

    private fun setupContent() {
        // The "question" extra must hold Question JSON, and it is parsed again on every call.
        val question = gson.fromJson(intent.getStringExtra("question"), Question::class.java)
        // If a later Intent lacks this extra, the setting parsed from an earlier Intent is kept.
        if (intent.getStringExtra("whatsAppSetting") != null)
            whatsAppSetting = Gson().fromJson(
                intent.getStringExtra("whatsAppSetting"),
                WhatsAppSetting::class.java
            )

        val uiState = QuestionUiState(question, isRtl)

        binding.uiState = uiState

        // A null or empty answer is skipped, so the view keeps whatever it last showed.
        if (!question.answer.isNullOrEmpty()) {
            binding.answerText.setMarkdown(question.answer)
        }
        uiState.viewState.set(true)

        backBtn.setOnClickListener {
            onBackPressed()
        }
        whatsapp.setOnClickListener {
            // Signed-in users open WhatsApp only if the question has a number. Guests are sent
            // home with the task cleared.
            if (!GuestUserChecker.isGuest(LocaleProvider.getUserModel())) {
                question.whatsAppNumber?.let { number ->
                    WhatsAppLauncher.launch(this, number, whatsAppSource)
                }
            } else {
                openHome(
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
        }
        contact.setOnClickListener {
            // A null or empty link falls back to email. Any other value opens that link.
            if (uiState.link.isNullOrEmpty()) {
                val email = "info@shop.example"
                // The body has two lines, the customer name and the mobile number, both read from
                // the current user model.
                val msg =
                    "${resources.getString(R.string.customer_name)}: ${LocaleProvider.getUserModel().userName}\n" +
                            "${resources.getString(R.string.mobile_number)}: ${LocaleProvider.getUserModel().userMobile}\n"
                EmailLauncher.send(this, email, uiState.email, msg)
            } else {
                val intent = WebViewActivity.newIntent(
                    this, false, getString(R.string.contact_us),
                    uiState.link, false
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

}
