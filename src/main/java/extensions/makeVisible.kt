/*
 * Shows a view by setting its visibility to VISIBLE.
 */
package extensions

import android.view.View

fun View.makeVisible() {
    visibility = View.VISIBLE
}
