/*
 * Injects the remote-config use case from the dependency graph, then invokes it in a GlobalScope
 * coroutine so the fetch runs apart from the startup call.
 */
package sa.pellario.startup.initializers

import android.content.Context
import androidx.startup.Initializer
import di.DependencyGraph
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import remoteconfig.FetchRemoteConfigUseCase

class RemoteConfigInitializer : Initializer<Unit> {
  override fun create(context: Context) {

    initialize(context)
  }

  fun initialize(context: Context) {
    registerSubscriber()
    fetchRemoteConfig()
  }

  private fun fetchRemoteConfig() {
    // No dispatcher is passed, so the coroutine runs on Dispatchers.Default, and nothing waits for
    // it or cancels it.
    GlobalScope.launch {
      fetchRemoteConfigUseCase()
    }
  }

  private fun registerSubscriber() {
    DependencyGraph.component().inject(this)
  }

  override fun dependencies(): List<Class<out Initializer<*>>> =
    listOf(
      DependencyGraphInitializer::class.java,
      TimberInitializer::class.java
    )

  @Inject
  lateinit var fetchRemoteConfigUseCase: FetchRemoteConfigUseCase
}
