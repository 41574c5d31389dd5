/*
 * Launches a background fetch of advertising ID info at app startup and logs the outcome's value
 * at debug level. initialize first injects the fields from the dependency graph. It then starts
 * the fetch in GlobalScope on the injected dispatcher, so the startup call returns without
 * waiting.
 */
package sa.pellario.startup.initializers

import av.GetAdvertisingIdInfoUseCase as FetchAdvertisingIdInfoUseCase
import android.content.Context
import androidx.startup.Initializer
import di.DependencyGraph
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import outcome.valueOrNull

class AdvertisingIdInitializer : Initializer<Unit> {
  override fun create(context: Context) {

    initialize(context)
  }

  fun initialize(context: Context) {
    // This must run before fetchAdvertisingId. Both injected fields are lateinit, and reading them
    // earlier throws UninitializedPropertyAccessException.
    registerSubscriber()
    fetchAdvertisingId()
  }

  private fun fetchAdvertisingId() {
    GlobalScope.launch(dispatcher) {
      fetchAdvertisingIdInfoUseCase.execute(Unit)
        .let { Logger.debug("AdvertisingIdInfo: ${it.valueOrNull()}") }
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
  lateinit var fetchAdvertisingIdInfoUseCase: FetchAdvertisingIdInfoUseCase
  @Inject
  lateinit var dispatcher: CoroutineDispatcher
}
