/*
 * A frame layout tied to a page core that, when set as embedded, becomes fully transparent once
 * its posted action runs, yet stays laid out.
 */
package com.syvonix.lib.applet.textinput

import android.annotation.SuppressLint
import android.widget.FrameLayout
import com.syvonix.lib.applet.page.PageCore

@SuppressLint("ViewConstructor")
class TextEditorLayout(val pageCore: PageCore) : FrameLayout(pageCore.context) {

    fun setEmbedded(embedded: Boolean) {
        if (embedded) {
            post {
                alpha = 0f
            }
        }
    }

}
