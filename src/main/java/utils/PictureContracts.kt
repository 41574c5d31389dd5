package utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import java.io.File
import java.util.UUID

/** Picks one picture from the device's gallery; null when the user backs out. */
class GetContentContract : ActivityResultContract<Unit?, Uri?>() {
    override fun createIntent(context: Context, input: Unit?): Intent =
        Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
        if (resultCode == Activity.RESULT_OK) intent?.data else null
}

/** Takes a photo with the camera app; its picture is saved in the cache and handed back as a file Uri. */
class TakePictureContract : ActivityResultContract<Unit?, Uri?>() {
    private var cacheDir: File? = null

    override fun createIntent(context: Context, input: Unit?): Intent {
        cacheDir = context.cacheDir
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    }

    @Suppress("DEPRECATION")
    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        val bitmap = intent?.extras?.get("data") as? Bitmap
        if (resultCode != Activity.RESULT_OK || bitmap == null) return null
        val file = File(cacheDir, UUID.randomUUID().toString() + ".jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }
}
