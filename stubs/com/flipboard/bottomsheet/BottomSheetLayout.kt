// Stand-in for Flipboard's BottomSheetLayout (com.flipboard:bottomsheet-core): a plain FrameLayout; no sheet is ever shown over it.
package com.flipboard.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class BottomSheetLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var peekOnDismiss = false

    fun setPeekOnDismiss(peekOnDismiss: Boolean) {
        this.peekOnDismiss = peekOnDismiss
    }
}
