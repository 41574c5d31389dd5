/*
 * Serializable user record in which every field is nullable, so explicit null values decode
 * without error.
 */
package nana.client.userData.boundaries.model

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: String?,
    val guestId: String?,
    val name: String?,
    val email: String?,
    val mobile: String?,
    val pic: String?,
    val isNewUser: Boolean?,
)
