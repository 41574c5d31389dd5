/*
 * Gives a layer one spoken description made of the texts it holds. A recursive walk collects the
 * non-empty text of every visible TextView under the host, and joins the texts with spaces into
 * the node's content description.
 */
package viewutils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/** Reads a layer out as the texts it holds. */
class LayerAccessibilityDelegate : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Replaces any existing description; for example, visible texts "2" and "items" give "2
        // items".
        info.contentDescription = texts(host).joinToString(" ")
    }

    private fun texts(view: View): List<CharSequence> = when {
        // An invisible or gone view hides its whole subtree, even when its children are visible.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
