package crashreporting

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import javax.inject.Inject

/** A breadcrumb for the next crash report. */
class SendLogToCrashlyticsUseCase @Inject constructor() {
    fun send(message: String) = FirebaseCrashlytics.getInstance().log(message)
}

/** A value kept with the next crash report, as JSON. */
class SendCustomKeyToCrashlyticsUseCase @Inject constructor() {
    fun send(key: String, value: Any) = FirebaseCrashlytics.getInstance().setCustomKey(key, Gson().toJson(value))
}

/** An error the app got over, reported without a crash. */
class SendNonFatalErrorToCrashlyticsUseCase @Inject constructor() {
    fun send(message: String, error: Throwable) = FirebaseCrashlytics.getInstance().run {
        log(message)
        recordException(error)
    }
}
