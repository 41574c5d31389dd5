package entrypoints

import android.content.Context
import dagger.hilt.android.EntryPointAccessors

/** An entry point of the application's component, for classes Hilt does not make (initializers, objects). */
object EntryPointLookup {
    fun <T : Any> get(context: Context, entryPoint: Class<T>): T = EntryPointAccessors.fromApplication(context.applicationContext, entryPoint)
}
