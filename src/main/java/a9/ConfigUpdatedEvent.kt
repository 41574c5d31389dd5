package a9

/** Posted on the event bus when a new system config has been saved. */
class ConfigUpdatedEvent
