// Stand-in for Huawei Push Kit's RemoteMessage (com.huawei.hms:push).
package com.huawei.hms.push

import org.json.JSONObject

class RemoteMessage(
    val dataOfMap: Map<String, String>,
    val from: String? = null,
    val messageId: String? = null,
    val messageType: String? = null,
    val notification: Notification? = null
) {
    /** The data as one JSON string. */
    val data: String get() = JSONObject(dataOfMap).toString()

    class Notification(val title: String?, val body: String?)
}
