/*
 * IOException subtype carrying a Long duration and a message; unlike its siblings, it has no code.
 */
package nana.client.verifyMobile.boundaries.exceptions

import java.io.IOException

data class VerifyMobileException(val duration: Long, override val message: String) : IOException()
