package com.syvonix.lib.applet.textinput

import android.view.Gravity
import com.syvonix.lib.applet.page.PageCore

/** A page's text area: several lines, from its top. */
class TextArea(
    pageCore: PageCore,
    layout: TextEditorLayout,
    type: TextEditorInput.Type,
    inputId: Long,
    embedded: Boolean
) : TextEditor(pageCore, layout, type, inputId, embedded) {

    init {
        getInput().gravity = Gravity.TOP or Gravity.START
    }
}
