/*
 * Process-wide thread pool, sized at twice the processor count, that runs submitted lambdas and
 * returns a Future for each.
 */
package com.syvonix.lib.applet.modules.ext

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

object BackgroundExecutor {

    private var executor: ExecutorService = Executors.newScheduledThreadPool(
            Runtime.getRuntime().availableProcessors() * 2
    )

    fun <T> submit(task: () -> T): Future<T> {
        return executor.submit<T>(task)
    }
}
