/*
 * Looks up a string resource through the view's own context, so code that holds only a view needs
 * no separate Context.
 */
package viewutils

import android.view.View
import androidx.annotation.StringRes

fun View.getString(@StringRes id: Int): String = context.getString(id)
