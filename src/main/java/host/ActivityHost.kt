package host

import android.app.Activity

/** The activity that hosts the Flutter engine and its platform views. */
class ActivityHost(val activity: Activity)
