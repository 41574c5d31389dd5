/*
 * Tells whether the context's current configuration lays views out right to left.
 */
package utils

import android.content.Context
import android.view.View

fun Context.isRtl(): Boolean = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
