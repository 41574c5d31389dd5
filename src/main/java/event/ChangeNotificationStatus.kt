package event

/** Posted when the user switches a kind of notification on ("1") or off ("0"). */
class ChangeNotificationStatus(val notificationType: String, val status: String)
