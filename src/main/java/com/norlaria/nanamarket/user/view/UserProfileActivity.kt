/*
 * Lets the user edit their name and email and change their profile picture. The save button
 * validates the form and builds a request that mixes form text with the stored user model, then
 * sends it through the view model. The view model's profile and error events, observed from
 * onCreate, restore the button and progress bar. On success they write the response into the
 * stored model and post an EventBus event; on error they show a toast. A picture goes from the
 * dialog to the gallery or camera (camera only after permissions), then a Firebase custom-token
 * sign-in, an upload to storageRef under a random name, a download-URL fetch, and finally
 * ProfilePicSaver.
 */
package com.norlaria.nanamarket.user.view

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.util.PatternsCompat
import androidx.databinding.DataBindingUtil
import coil.load
import coil.transform.CircleCropTransformation
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import r8.ActivityUserProfileBinding
import errors.ErrorBodyException as ApiException
import errors.ServerErrorException as ApiException2
import errors.NetworkErrorException
import errors.RequestTimeoutException as TimeoutException
import events.ProfilePicEvent as ProfilePicUpdatedEvent
import extensions.hide
import extensions.show
import logging.Logger
import media.CameraPermissions
import media.FileBytesReader
import utils.GetContentContract
import utils.TakePictureContract
import org.greenrobot.eventbus.EventBus
import locale.LocaleProvider as PreferenceManager
import api.UpdateProfileRequest as UserProfileData
import api.UserProfileResponse
import upload.ProfilePicSaver
import java.util.UUID

@AndroidEntryPoint(AppCompatActivity::class)
class UserProfileActivity : Hilt_UserProfileActivity() {

    val viewModel: MainUserViewModel by viewModels()

    private val currentCountry by lazy { viewModel.getCurrentSelectCountry() }


    lateinit var binding: ActivityUserProfileBinding
    /**
     * Stays null until onCreate points it at the custom_products folder; onFirebaseSignIn checks
     * it and shows an error toast instead of uploading when it is null.
     */
    private var storageRef: StorageReference? = null
    /**
     * Launchers are registered as property initializers because the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    private val galleryLauncher =
        registerForActivityResult(GetContentContract()) { uri -> onGalleryResult(uri) }
    /**
     * Only opens the camera when every requested permission was granted, and any denial is dropped
     * silently. An empty grants map also passes, because all on an empty collection returns true.
     */
    private val permissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        if (grants.values.all { it }) {
            // This lambda runs only when a permission result arrives, by which time cameraLauncher
            // below has been initialized.
            cameraLauncher.launch(Unit)
        }
    }

    private val cameraLauncher =
        registerForActivityResult(TakePictureContract()) { uri ->
            onCameraResult(uri)
        }


    /**
     * An empty or whitespace-only email counts as valid, so the email is optional. Otherwise the
     * full, untrimmed text is what must match PatternsCompat.EMAIL_ADDRESS.
     */
    private fun isEmailValid(): Boolean {
        val email = findViewById<EditText>(R.id.email).text.toString()
        // The trim predicate strips every character up to and including the space, which covers
        // control characters as well as blanks.
        return email.trim { it <= ' ' }.isEmpty() || PatternsCompat.EMAIL_ADDRESS.matcher(email)
            .matches()
    }

    /**
     * A name made only of spaces counts as unfilled and blocks saving.
     */
    private fun isNameFilled(): Boolean {
        return findViewById<EditText>(R.id.full_name).text.toString().trim { it <= ' ' }
            .isNotEmpty()
    }

    /**
     * The name is checked before the email, so only the name toast shows when both are bad. The
     * progress bar and the disabled save click only begin once both checks pass.
     */
    private fun onSaveClicked(view: View) {
        if (!isNameFilled()) {
            Toast.makeText(
                this,
                getString(R.string.please_enter_your_first_and_second_name),
                Toast.LENGTH_SHORT
            ).show()

        } else {
            // Mobile, language and image come from the stored user model rather than the form. The
            // phone field filled in onCreate is never read back here.
            val userProfileData = UserProfileData()
            val userModel = PreferenceManager.getUserModel()

            // The name is sent untrimmed, even though the check above trimmed it.
            userProfileData.name = findViewById<EditText>(R.id.full_name).text.toString()
            userProfileData.mobile = userModel.userMobile
            userProfileData.language = userModel.language
            userProfileData.image = userModel.profilePic

            if (!isEmailValid()) {
                Toast.makeText(
                    this,
                    getString(R.string.please_enter_your_email_right),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                userProfileData.email = findViewById<EditText>(R.id.email).text.toString()
                val progressBar = findViewById<ProgressBar>(R.id.loading)
                progressBar.show()
                // Turning click handling off prevents duplicate submissions while the request
                // runs. Both onProfileUpdated and onProfileError turn it back on.
                binding.imgToolbarAction.isClickable = false

                viewModel.updateProfile(userProfileData)
            }
        }
    }

    /**
     * Runs through the userProfileEvent observer registered in onCreate and copies the server's
     * values over the stored user model.
     */
    private fun onProfileUpdated(result: UserProfileResponse) {
        val progressBar = findViewById<ProgressBar>(R.id.loading)
        progressBar.hide()
        binding.imgToolbarAction.isClickable = true

        val userModel = PreferenceManager.getUserModel()

        userModel.userName = result.name
        userModel.userEmail = result.email
        // A null image from the server is stored as an empty string, which the avatar loader in
        // onCreate then treats as an error and shows the default avatar.
        userModel.profilePic = result.image ?: ""
        PreferenceManager.saveUserModel(userModel)

        Toast.makeText(
            this,
            getString(R.string.done_update_info),
            Toast.LENGTH_SHORT
        ).show()


        // The stored model is read again after saving, so the event carries the picture value that
        // was just persisted.
        EventBus.getDefault()
            .post(ProfilePicUpdatedEvent(PreferenceManager.getUserModel().profilePic))
    }

    /**
     * Runs through the errorEvent observer. Network errors, and any throwable type not matched
     * below, only restore the UI without showing a message.
     */
    private fun onProfileError(throwable: Throwable) {
        val progressBar = findViewById<ProgressBar>(R.id.loading)
        progressBar.hide()
        binding.imgToolbarAction.isClickable = true

        if (throwable is NetworkErrorException) {
            // network errors show no message
        } else if (throwable is ApiException2 || throwable is TimeoutException) {
            Toast.makeText(
                this,
                throwable.message,
                Toast.LENGTH_SHORT
            ).show()
        } else if (throwable is ApiException) {
            Toast.makeText(
                this,
                throwable.displayMessage(), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The bytes are read before signing in, so an unreadable file fails fast with a toast. A blank
     * Firebase token ends the flow with no message at all.
     */
    private fun uploadImage(file: Uri) {
        Logger.debug("uploadImageToFirebaseStorage: selectedImageUri > $file")
        val bytes = FileBytesReader.readBytes(this, file)
        if (bytes == null) {
            Toast.makeText(
                this, getString(R.string.Error_please_try_again_or_upload_another_image),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val token = PreferenceManager.getUserModel().firebaseToken
        if (!token.isBlank()) {
            // Binding the listener to the activity means Play services drops the callback if the
            // activity stops before sign-in completes.
            FirebaseAuth.getInstance().signInWithCustomToken(token)
                .addOnCompleteListener(this) { task ->
                    onFirebaseSignIn(bytes, task)
                }
        }
    }

    private fun onFirebaseSignIn(bytes: ByteArray, task: Task<*>) {
        if (task.isSuccessful) {
            if (storageRef != null) {

                // A random UUID name makes every upload a new object instead of overwriting an
                // earlier picture.
                val fileName = UUID.randomUUID().toString() + ".jpg"
                val ref = storageRef!!.child(fileName)
                val uploadTask = ref.putBytes(bytes)
                // Only the progress listener is tied to the activity, so failure and success
                // callbacks can still arrive after the activity stops.
                uploadTask.addOnProgressListener(this) { taskSnapshot ->
                    onUploadProgress(
                        taskSnapshot
                    )
                }.addOnFailureListener { e ->
                    onUploadFailure(
                        e
                    )
                }.addOnSuccessListener {
                    onUploadSuccess(
                        uploadTask,
                        fileName,
                        it
                    )
                }

            } else {

                Toast.makeText(
                    this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // A failed sign-in is only logged, and the user sees nothing.
            Logger.debug("onCreate: Firebase DatabaseException Error")
        }
    }

    private fun onUploadProgress(taskSnapshot: UploadTask.TaskSnapshot) {
        Logger.debug("onProgress() called with: taskSnapshot = [$taskSnapshot]")
        // The save progress bar is shown on each progress tick. Among the handlers here, only
        // onUploadFailure hides it again.
        binding.progressbarSave.visibility = View.VISIBLE
    }

    private fun onUploadSuccess(
        uploadTask: UploadTask,
        fileName: String,
        snapshot: UploadTask.TaskSnapshot
    ) {
        // Because the upload has already finished, continueWithTask chains right away into
        // fetching the download URL for the same child name.
        uploadTask.continueWithTask {
            storageRef!!.child(fileName).downloadUrl
        }.addOnCompleteListener { task: Task<Uri?> ->
            onDownloadUrlResult(
                task
            )
        }
    }

    private fun onDownloadUrlResult(task: Task<Uri?>) {
        // A failed or empty URL fetch is ignored without any message.
        if (task.isSuccessful && task.result != null) {
            val url = task.result
            Logger.info("onSuccess sendFileFirebase")
            Logger.debug("onSuccess: downloadUrl > ${url!!}")
            ProfilePicSaver.save(this, url)
        }
    }

    private fun onUploadFailure(e: Exception) {
        Logger.error("onFailure sendFileFirebase " + e.message)
        Toast.makeText(
            this,
            getString(R.string.error_happen_try_again) + ", Error 025",
            Toast.LENGTH_LONG
        ).show()
        binding.progressbarSave.visibility = View.GONE
    }

    private fun showChooseImageDialog() {
        // Each call builds a new Dialog and a new local flag.
        var isVisible = false

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_choose_method_pic_image)

        // Safe calls mean a layout lacking either option simply shows that option without any
        // action.
        val chooseFromGallery = dialog.findViewById<LinearLayout>(R.id.choose_from_gallery)
        val chooseFromCamera = dialog.findViewById<LinearLayout>(R.id.take_photo)

        chooseFromGallery?.setOnClickListener {
            galleryLauncher.launch(Unit)
            dialog.dismiss()
            isVisible = false
        }

        chooseFromCamera?.setOnClickListener {
            // The camera path always goes through the permission request first, and
            // permissionsLauncher opens the camera only if every grant is given.
            permissionsLauncher.launch(CameraPermissions.permissions())
            dialog.dismiss()
            isVisible = false
        }

        if (!dialog.isShowing && !isVisible) {
            dialog.show()
            isVisible = true
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The locale is applied before super.onCreate so that resources loaded during creation use
        // the chosen language.
        AppController.applyLocale(this)
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_profile)
        storageRef = FirebaseStorage.getInstance().reference.child("custom_products")

        val userModel = PreferenceManager.getUserModel()
        findViewById<EditText>(R.id.full_name).setText(userModel.userName)
        findViewById<EditText>(R.id.email).setText(userModel.userEmail)
        findViewById<EditText>(R.id.phone_number).setText(userModel.userMobile)

        // These observers are bound to this activity's lifecycle and deliver the results of
        // updateProfile called from onSaveClicked.
        viewModel.userProfileEvent.observe(this, ::onProfileUpdated)
        viewModel.errorEvent.observe(this, ::onProfileError)


        binding.imgToolbarBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        findViewById<EditText>(R.id.full_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Any edit to the name, even one that restores the original, turns the save button on.
            // Nothing in these watchers ever turns it off.
            override fun afterTextChanged(s: Editable) {
                binding.imgToolbarAction.setTextColor(
                    ContextCompat.getColor(
                        this@UserProfileActivity,
                        R.color.white
                    )
                )
                binding.imgToolbarAction.isEnabled = true
            }
        })

        findViewById<EditText>(R.id.email).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (findViewById<EditText>(R.id.email).text != null) {
                    if (findViewById<EditText>(R.id.email).text.length > 0 && !PreferenceManager.getUserModel().userEmail.equals(
                            findViewById<EditText>(R.id.email).text.toString(), true
                        )
                    ) {
                        binding.imgToolbarAction.setTextColor(
                            ContextCompat.getColor(
                                this@UserProfileActivity,
                                R.color.white
                            )
                        )
                        binding.imgToolbarAction.isEnabled = true
                    }
                }
            }
        })


        binding.imgToolbarAction.setOnClickListener { view: View ->
            onSaveClicked(
                view
            )
        }

        // An empty or failing URL falls back to the avatar drawable. allowHardware(false) asks
        // Coil for a software bitmap rather than a hardware one.
        binding.userImage.load(PreferenceManager.getUserModel().profilePic) {
            placeholder(R.drawable.avatar)
            transformations(CircleCropTransformation())
            error(R.drawable.avatar)
            allowHardware(false)
        }

        binding.changePhoto.setOnClickListener {
            showChooseImageDialog()
        }
    }

    /**
     * A null URI, such as when the picker is cancelled, starts no upload.
     */
    private fun onGalleryResult(uri: Uri?) {
        // photo picked
        if (uri != null) {
            uploadImage(uri)
        }
    }

    /**
     * As with the gallery, a null URI from the camera contract is ignored.
     */
    private fun onCameraResult(result: Uri?) {
        if (result != null) {
            uploadImage(result)
        }
    }
}
