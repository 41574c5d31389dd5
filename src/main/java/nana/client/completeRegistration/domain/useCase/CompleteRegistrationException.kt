/*
 * Lists the failures that completing registration can raise: one shared empty-fields object, and a
 * business error whose equality, hash and text come from its message and code.
 */
package nana.client.completeRegistration.domain.useCase

sealed class CompleteRegistrationException : Exception() {

    object EmptyFieldsValidationException: CompleteRegistrationException()

    class BusinessRegistrationException protected constructor() : CompleteRegistrationException() {
        var errorMessage: String? = null
            private set

        private var errorCode: Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BusinessRegistrationException) return false
            if (errorMessage != other.errorMessage) return false
            return errorCode == other.errorCode
        }

        /**
         * A null message counts as 0, so a null message with code 0 hashes to 0.
         */
        override fun hashCode(): Int = (errorMessage?.hashCode() ?: 0) * 31 + errorCode

        override fun toString(): String =
            "BusinessRegistrationException(errorMessage=$errorMessage, errorCode=$errorCode)"
    }

}
