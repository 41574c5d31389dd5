package events

/** Posted when the user picks another language for the app. */
class LanguageChangedEvent
