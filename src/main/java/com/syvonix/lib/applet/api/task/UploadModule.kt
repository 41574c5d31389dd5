package com.syvonix.lib.applet.api.task

/** The module of the applet's uploadFile tasks, as taskAbort reaches it. */
internal interface UploadModule {
    fun abortTask(taskId: String)
}
