/*
 * A startup initializer with no dependencies. The advertising-ID and remote-config initializers
 * list it, so androidx.startup runs it before them.
 */
package sa.pellario.startup.initializers

import android.content.Context
import androidx.startup.Initializer

class TimberInitializer : Initializer<Unit> {
  override fun create(context: Context) {

    initialize(context)
  }

  fun initialize(context: Context) {
  }

  override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
