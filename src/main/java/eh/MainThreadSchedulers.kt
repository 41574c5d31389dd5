/*
 * Gives RxJava code Android's main-thread scheduler, fetched on each access.
 */
package eh

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

object MainThreadSchedulers {
    val scheduler: Scheduler
        get() = AndroidSchedulers.mainThread()
}
