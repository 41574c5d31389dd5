package registration

/** Completes a new user's registration: the name and, if given, the email, under the user's token. */
class RegistrationRequest {
    var token: String? = null
    var name: String? = null
    var email: String? = null
    var countryCode: String? = null
}

/** The registered user, with the token that the app uses from then on. */
class RegistrationResponse(
    val token: String = "",
    val userId: String? = null,
    val image: String = "",
    val name: String? = null
)
