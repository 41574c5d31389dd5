/*
 * Sets a view's click listener from a lambda that receives the view.
 */
package extensions

import android.view.View

fun View.onClick(action: (View) -> Unit) = setOnClickListener(action)
