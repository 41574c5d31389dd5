package upload

import android.net.Uri
import api.UpdateProfileRequest
import com.norlaria.nanamarket.user.view.UserProfileActivity
import locale.LocaleProvider

/** Makes an uploaded picture the user's profile picture, on the backend, keeping the other fields. */
object ProfilePicSaver {
    fun save(activity: UserProfileActivity, url: Uri) {
        val user = LocaleProvider.getUserModel()
        activity.viewModel.updateProfile(UpdateProfileRequest().apply {
            name = user.userName
            email = user.userEmail
            mobile = user.userMobile
            language = user.language
            image = url.toString()
        })
    }
}
