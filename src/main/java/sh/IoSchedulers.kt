/*
 * Exposes RxJava's shared IO scheduler, fetched from Schedulers.io() on every access.
 */
package sh

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

object IoSchedulers {
    val scheduler: Scheduler
        get() = Schedulers.io()
}
