package b9

import android.content.Context
import com.norlaria.nanamarket.AppController

/** The application, for code that has no context of its own. */
object AppProvider {
    fun get(): Context = AppController.instance
}
