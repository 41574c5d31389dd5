/*
 * Sealed hierarchy of two phone-number validation failures; each subclass overrides code, so a
 * when expression can match them exhaustively.
 */
package nana.client.signUp.domain

sealed class PhoneNumberValidationException(open val code: Int) : Exception() {
    class EmptyPhoneNumberException(override val code: Int) : PhoneNumberValidationException(code)

    class InvalidPhoneNumberException(override val code: Int) : PhoneNumberValidationException(code)
}
