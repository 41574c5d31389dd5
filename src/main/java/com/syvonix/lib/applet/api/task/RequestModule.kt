package com.syvonix.lib.applet.api.task

/** The module of the applet's request tasks, as taskAbort reaches it. */
internal interface RequestModule {
    fun abortTask(taskId: String)
}
