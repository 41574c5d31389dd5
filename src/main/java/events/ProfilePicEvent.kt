package events

/** Posted when the user's profile picture is known anew. */
class ProfilePicEvent(val url: String)
