/*
 * Shows Braze content cards inside a navigation host fragment. onCreate sets the Braze user's
 * language, opens a Braze session and filters the cards with NoTypeFilter. It also installs an
 * app-wide click listener on BrazeContentCardsManager that routes card URLs to handleUrl.
 * onDestroy closes the session and removes that listener only if it is still the one this activity
 * installed.
 */
package com.norlaria.nanamarket.store.view

import android.content.Context
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.braze.models.cards.Card
import com.braze.Braze
import com.braze.ui.actions.IAction
import com.braze.ui.contentcards.ContentCardsFragment
import com.braze.ui.contentcards.listeners.IContentCardsActionListener
import com.braze.ui.contentcards.managers.BrazeContentCardsManager
import com.norlaria.nanamarket.CoreActivity
import com.norlaria.nanamarket.R
import contentcards.FilteredContentCardsUpdateHandler
import r8.ActivityBrazeNewsBinding as BrazeNewsBinding
import localization.LocaleProvider

class BrazeNewsActivity : CoreActivity() {
    lateinit var binding: BrazeNewsBinding
    private var cardsActionListener: IContentCardsActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_braze_news)
        binding.lifecycleOwner = this
        val appboy = Braze.getInstance(this)
        // Sends the current locale's language code in lowercase, e.g. "en" for an English locale.
        appboy.currentUser?.setLanguage(LocaleProvider.getCurrentLocale().language.lowercase())
        appboy.openSession(this)
        binding.backImageView.setOnClickListener { finish() }

        // Only the first child of the nav host is checked; if it is not a ContentCardsFragment, no
        // filter is applied.
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.host_nav)
        (navHostFragment?.childFragmentManager?.fragments?.firstOrNull() as? ContentCardsFragment)
            ?.setContentCardUpdateHandler(FilteredContentCardsUpdateHandler(NoTypeFilter))

        // Open card URLs through the app's own link handling unless the card asks for a web view
        BrazeContentCardsManager.instance.contentCardsActionListener = object : IContentCardsActionListener {
            override fun onContentCardClicked(context: Context, card: Card, cardAction: IAction?): Boolean {
                // Returning true marks the click as handled, so Braze skips its own action.
                // Returning false lets Braze open the card itself, including web-view cards.
                if (!card.url.isNullOrBlank() && !card.openUriInWebView) {
                    handleUrl(card.url!!)
                    return true
                }
                return false
            }

            override fun onContentCardDismissed(context: Context, card: Card) { // No operation
            }

        }
        // Keeps this instance's listener so onDestroy can tell it apart from one set later.
        cardsActionListener = BrazeContentCardsManager.instance.contentCardsActionListener
    }

    override fun onDestroy() {
        super.onDestroy()
        Braze.getInstance(this).closeSession(this)
        // The identity check prevents clearing a listener that another activity installed after
        // this one.
        if (BrazeContentCardsManager.instance.contentCardsActionListener === cardsActionListener) {
            BrazeContentCardsManager.instance.contentCardsActionListener = null
        }
    }

}
