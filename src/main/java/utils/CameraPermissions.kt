package utils

import android.Manifest

object CameraPermissions {
    /** What taking a photo for a message asks for. */
    fun permissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)
}
