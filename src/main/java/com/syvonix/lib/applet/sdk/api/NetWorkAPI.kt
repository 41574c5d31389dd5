package com.syvonix.lib.applet.sdk.api

/** The network APIs a host app can take over. */
enum class NetWorkAPI { Request, UploadFile, DownloadFile, ImageLoad }

/** How a host app's delegated request ended. */
enum class DelegateResult { SUCCESS, FAILURE }
