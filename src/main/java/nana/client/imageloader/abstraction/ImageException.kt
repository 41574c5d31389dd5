/*
 * Exception that wraps an optional cause and exposes an optional drawable.
 */
package nana.client.imageloader.abstraction

import android.graphics.drawable.Drawable

class ImageException(
  val drawable: Drawable?,
  private val throwable: Throwable? = null
) : Exception(throwable)
