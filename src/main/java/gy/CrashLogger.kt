package gy

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Breadcrumbs that go with a crash report. */
object CrashLogger {
    fun log(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }
}
