package navigation

import android.content.Context
import android.content.Intent

object ActivityStarter {
    /** Starts [activity] with each pair as a string extra. */
    fun start(context: Context, activity: Class<*>, extras: Array<Pair<String, String?>>) {
        val intent = Intent(context, activity)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        context.startActivity(intent)
    }
}
