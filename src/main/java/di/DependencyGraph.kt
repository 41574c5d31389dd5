/*
 * Holds the Hilt entry point through which the startup initializers get their fields injected.
 * build must run before component() is read, since reading the lateinit field earlier throws.
 */
package di

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import sa.pellario.startup.initializers.AdvertisingIdInitializer
import sa.pellario.startup.initializers.RemoteConfigInitializer

/** The app's Hilt graph for the startup initializers, which Hilt cannot inject by itself. */
object DependencyGraph {
    private lateinit var component: StartupComponent

    fun build(context: Context) {
        // Goes through the application context, so the same app-wide component results whatever
        // context is passed.
        component = EntryPointAccessors.fromApplication(context.applicationContext, StartupComponent::class.java)
    }

    fun component(): StartupComponent = component

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface StartupComponent {
        /**
         * Hilt implements these methods, and passing an initializer fills its injected members.
         */
        fun inject(initializer: RemoteConfigInitializer)
        fun inject(initializer: AdvertisingIdInitializer)
    }
}
