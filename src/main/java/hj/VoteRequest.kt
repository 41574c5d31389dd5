package hj

/** A vote for service at a point that no store delivers to yet. */
class VoteRequest(val latitude: Double, val longitude: Double, val accuracy: Double)
