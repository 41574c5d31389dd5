/*
 * IOException subtype carrying an integer code, a Long duration and an overriding message.
 */
package nana.client.verifyMobile.boundaries.exceptions

import java.io.IOException

data class RequestOtpException(val code: Int, val duration: Long, override val message: String) : IOException()
