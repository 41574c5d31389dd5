package events

/** Posted on the event bus once the remote config has been fetched and activated. */
class RemoteConfigReadyEvent
