/*
 * A one-line editor: a TextEditor whose input takes no line breaks.
 */
package com.syvonix.lib.applet.textinput

import com.syvonix.lib.applet.page.PageCore

/** A page's one-line input. */
class TextInput(
    pageCore: PageCore,
    layout: TextEditorLayout,
    type: TextEditorInput.Type,
    inputId: Long,
    embedded: Boolean
) : TextEditor(pageCore, layout, type, inputId, embedded) {

    init {
        // Set once at construction, before setUp places the input.
        getInput().isSingleLine = true
    }
}
