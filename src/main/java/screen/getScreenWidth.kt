/*
 * Reads the display's current width in pixels from the context's resources.
 */
package screen

import android.content.Context

fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
