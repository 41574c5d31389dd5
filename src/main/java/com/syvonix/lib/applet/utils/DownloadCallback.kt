/*
 * The outcome of FileDownloader.unzip, with the error's message on failure.
 */
package com.syvonix.lib.applet.utils

interface DownloadCallback {

    fun onFailure(e: String)

    fun onSuccess()
}
