package voting

/** Whether a point was voted for: Pending until the user votes there, Done once they did. */
sealed class VoteResult {
    object Pending : VoteResult()
    object Done : VoteResult()
    data class Error(val error: Throwable) : VoteResult()
}
