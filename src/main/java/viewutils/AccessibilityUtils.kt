/*
 * Sets an accessibility delegate on a view through ViewCompat.
 */
package viewutils

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat

object AccessibilityUtils {
    fun setDelegate(view: View, delegate: AccessibilityDelegateCompat) = ViewCompat.setAccessibilityDelegate(view, delegate)
}
