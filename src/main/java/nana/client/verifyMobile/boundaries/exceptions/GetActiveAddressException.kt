/*
 * IOException subtype pairing an integer code with a message that overrides Throwable.message.
 */
package nana.client.verifyMobile.boundaries.exceptions

import java.io.IOException

data class GetActiveAddressException(val code: Int, override val message: String) : IOException()
