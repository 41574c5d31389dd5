// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging).
package com.google.firebase.messaging

/**
 * Its notification keeps only a title and a body, while the notification in FCM's RemoteMessage
 * carries more, such as an icon and an image URL.
 */
class RemoteMessage(
    val data: Map<String, String>,
    val from: String? = null,
    val messageId: String? = null,
    val messageType: String? = null,
    val notification: Notification? = null
) {
    class Notification(val title: String?, val body: String?)
}
