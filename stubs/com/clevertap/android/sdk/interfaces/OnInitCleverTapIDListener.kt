// Stand-in for CleverTap's OnInitCleverTapIDListener (com.clevertap.android:clevertap-android-sdk).
package com.clevertap.android.sdk.interfaces

fun interface OnInitCleverTapIDListener {
    fun onInitCleverTapID(cleverTapID: String)
}
