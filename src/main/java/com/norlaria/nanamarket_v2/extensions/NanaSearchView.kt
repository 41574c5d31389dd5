/*
 * Inflates a collapsible search bar and switches it between a hidden state and an open state. The
 * open and close buttons both go through showSearchView, which clears the query, shows or hides
 * the open panel and the close button together, and then shows or hides the soft keyboard through
 * toggleKeyboard. A text watcher shows the clear button when the field has text and hides it when
 * the field is empty. The IME Done action hides the keyboard without closing the panel. Views are
 * looked up by id on every use rather than cached, so the inflated layout must contain each id
 * used here.
 */
package com.norlaria.nanamarket_v2.extensions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.norlaria.nanamarket.R
import ya.KeyboardAction
import locale.LocaleProvider
import viewutils.ViewVisibilityUtils

class NanaSearchView(
        mContext: Context, attrs: AttributeSet) : FrameLayout(mContext, attrs) {
    init {
        LayoutInflater.from(mContext).inflate(R.layout.view_search, this, true)

        // Both panels start hidden. The open state that showSearchView toggles later is
        // search_open_view.
        ViewVisibilityUtils.setVisible(findViewById<RelativeLayout>(R.id.search_closed_view), false)

        ViewVisibilityUtils.setVisible(findViewById<RelativeLayout>(R.id.open_layout_search), false)

        // The close button stays hidden until the search view is opened.
        val closeSearchButton = findViewById<TextView>(R.id.close_search_button)
        ViewVisibilityUtils.hide(closeSearchButton)

        findViewById<ImageView>(R.id.open_search_button).setOnClickListener {
            showSearchView(mContext, true)
        }

        findViewById<TextView>(R.id.close_search_button).setOnClickListener {
            showSearchView(mContext, false)
        }

        findViewById<EditText>(R.id.search_edit_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    findViewById<ImageView>(R.id.clear_search_button).visibility = VISIBLE
                } else {
                    findViewById<ImageView>(R.id.clear_search_button).visibility = GONE
                }

            }

            override fun afterTextChanged(s: Editable) {

            }
        })


        // Only IME_ACTION_DONE is consumed. It hides the keyboard and leaves the panel open.
        findViewById<EditText>(R.id.search_edit_text).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    toggleKeyboard(mContext, findViewById<EditText>(R.id.search_edit_text), KeyboardAction.HIDE_KEYBOARD)
                    return@setOnEditorActionListener true
                }
            }

            // Returning false lets any other editor action keep its default handling.
            false
        }
    }

    private fun showSearchView(context: Context, show: Boolean) {
        // Clearing the text fires onTextChanged with an empty string, which also hides the clear
        // button on both open and close.
        findViewById<EditText>(R.id.search_edit_text).setText("")
        if (show) {
            val language = LocaleProvider.currentLocale().language
            // Slide in from the reading side of the current language
            val animResId = if (language.equals("ar", true))
                R.anim.slide_in_from_right
            else
                R.anim.slide_in_from_left

            val slideIn: Animation = AnimationUtils.loadAnimation(findViewById<RelativeLayout>(R.id.search_open_view).context, animResId)

            findViewById<RelativeLayout>(R.id.search_open_view).startAnimation(slideIn)
            findViewById<RelativeLayout>(R.id.search_open_view).visibility = VISIBLE
            findViewById<TextView>(R.id.close_search_button).visibility = VISIBLE

            // bringToFront moves the panel to the end of its parent's child list, so it draws
            // above its siblings.
            findViewById<RelativeLayout>(R.id.search_open_view).bringToFront()
            toggleKeyboard(context, findViewById<EditText>(R.id.search_edit_text), KeyboardAction.SHOW_KEYBOARD)

        } else {
            findViewById<RelativeLayout>(R.id.search_open_view).visibility = GONE
            findViewById<TextView>(R.id.close_search_button).visibility = GONE
            toggleKeyboard(context, findViewById<EditText>(R.id.search_edit_text), KeyboardAction.HIDE_KEYBOARD)
        }
    }

    /**
     * Shows the keyboard only when SHOW_KEYBOARD is paired with a non-null view. Any other call
     * hides it using search_edit_text's window token, whatever view was passed.
     */
    fun toggleKeyboard(context: Context, view: View?, showKeyboard: KeyboardAction) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (showKeyboard == KeyboardAction.SHOW_KEYBOARD && view != null) {
            // The view takes focus first so that the keyboard attaches to it.
            view.requestFocus()
            imm.showSoftInput(view, 0)
        } else {
            val edtSearchBox: EditText? = findViewById(R.id.search_edit_text)
            if (edtSearchBox != null) {
                imm.hideSoftInputFromWindow(edtSearchBox.windowToken, 0)
            }
        }
    }
}
