package events

/** A tap on a voice message's play button: the clip's URL and the row it sits in. */
class AudioPlayEvent(val url: String?, val position: Int)
