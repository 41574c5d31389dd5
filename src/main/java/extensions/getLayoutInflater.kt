/*
 * Gives any view group a layout inflater for its own context.
 */
package extensions

import android.view.LayoutInflater
import android.view.ViewGroup

fun ViewGroup.getLayoutInflater(): LayoutInflater = LayoutInflater.from(context)
