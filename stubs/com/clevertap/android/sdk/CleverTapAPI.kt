// Stand-in for CleverTap (com.clevertap.android:clevertap-android-sdk): no CleverTap account here; the CleverTap ID is made locally, events go nowhere.
package com.clevertap.android.sdk

import android.content.Context
import android.os.Bundle
import com.clevertap.android.sdk.interfaces.OnInitCleverTapIDListener
import java.util.UUID

class CleverTapAPI private constructor() {
    val cleverTapID: String = "__" + UUID.randomUUID().toString().replace("-", "")

    fun getCleverTapID(listener: OnInitCleverTapIDListener) {
        listener.onInitCleverTapID(cleverTapID)
    }

    fun pushNotificationClickedEvent(extras: Bundle?) {}

    companion object {
        private val instance = CleverTapAPI()

        @JvmStatic
        fun getDefaultInstance(context: Context): CleverTapAPI? = instance
    }
}
