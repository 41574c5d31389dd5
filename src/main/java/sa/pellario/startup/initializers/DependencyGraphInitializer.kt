/*
 * Builds the dependency graph from the startup Context. Other initializers list this one as a
 * dependency, so their injection can work.
 */
package sa.pellario.startup.initializers

import android.content.Context
import androidx.startup.Initializer
import di.DependencyGraph

class DependencyGraphInitializer : Initializer<Unit> {
  override fun create(context: Context) {

    initialize(context)
  }

  fun initialize(context: Context) {
    DependencyGraph.build(context)
  }

  override fun dependencies(): List<Class<out Initializer<*>>> = mutableListOf()
}
