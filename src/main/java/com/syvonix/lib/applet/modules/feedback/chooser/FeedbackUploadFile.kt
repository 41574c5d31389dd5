package com.syvonix.lib.applet.modules.feedback.chooser

import java.io.File

/** A picked image; isOversize when it is over the 10 MB a feedback image may be. */
internal class FeedbackUploadFile(val file: File, val isOversize: Boolean)
