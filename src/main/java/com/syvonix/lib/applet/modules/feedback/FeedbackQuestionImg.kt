/*
 * One feedback image slot; isImg false binds as a plain drawable without delete.
 */
package com.syvonix.lib.applet.modules.feedback

internal data class FeedbackQuestionImg(val imgPath: String = "", val id: String = "", val isImg: Boolean = false)
