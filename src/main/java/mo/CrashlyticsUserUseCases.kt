/*
 * Tags Firebase Crashlytics crash reports with the signed-in user's id and with their phone number
 * under the custom key phone_number.
 */
package mo

import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Inject

/** Crash reports name the signed-in user. */
class SetUserIdToCrashlyticsLoggerUseCase @Inject constructor() {
    fun execute(userId: String) = FirebaseCrashlytics.getInstance().setUserId(userId)
}

class SendUserPhoneNumberToCrashlyticsUseCase @Inject constructor() {
    fun execute(phoneNumber: String) = FirebaseCrashlytics.getInstance().setCustomKey("phone_number", phoneNumber)
}
