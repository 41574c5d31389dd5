/*
 * Runs the chat screen for one order: it picks the Firebase database URL from the view model's
 * current country, signs in to Firebase Auth with a custom token (first fetching a new one when
 * the stored token is blank or fails TokenValidator), and then binds a FirebaseUI-backed
 * ChatAdapter to chats/<orderId>/messages. Text goes straight into the database, while images
 * (from the gallery or camera) and voice recordings first go to Firebase Storage under
 * chats/images or chats/audio, after which a message holding the download URL is pushed. Voice
 * playback uses one shared MediaPlayer driven by AudioPlayEvent from EventBus, and it keeps the
 * adapter's isAudioPlay, isAudioPrepare, isAudioFinish and lastAudioPlayPosition in step with the
 * player. remoteDataBase and myRef are set only inside the currentCountry observer, so loading and
 * sending depend on that observer having run.
 */
package com.norlaria.nanamarket.chat

import events.AudioPlayEvent
import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.LENGTH_SHORT
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.chat.firebase.model.ChatModel
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.flipboard.bottomsheet.BottomSheetLayout
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import custom.ui.components.CButton
import custom.ui.components.CEditText
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import logging.Logger
import locale.LocaleProvider
import utils.BounceInterpolator
import utils.CameraPermissions
import utils.FileBytesReader
import utils.GetContentContract
import utils.TakePictureContract
import utils.AppStateUtils
import utils.TokenValidator

/**
 * Hilt generates Hilt_ChatActivity as the real superclass, extending the AppCompatActivity named
 * here, and that generated class performs the injection the viewModels() delegate relies on.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ChatActivity : Hilt_ChatActivity() {
    lateinit var chatLayoutManager: RecyclerView.LayoutManager
    var storageRef: StorageReference? = null
    var storage: FirebaseStorage = FirebaseStorage.getInstance()
    /**
     * Set to the "chats" root of remoteDataBase in the currentCountry observer, and read by
     * getDataForChat to build the message query.
     */
    lateinit var myRef: DatabaseReference
    /**
     * Created in getDataForChat right after query is assigned, so onDestroy's non-null check on
     * query also guarantees this lateinit is initialised before it is removed.
     */
    lateinit var childEventListener: ChildEventListener
    lateinit var inputTextMsg: CEditText
    lateinit var sendMessageNow: ImageView
    lateinit var sendImageNow: ImageView
    lateinit var sendAudioNow: ImageView
    lateinit var stopRecordAudioImageView: ImageView
    lateinit var deleteRecordAudioImageView: ImageView
    /**
     * Reassigned for every incoming message from another sender in makeMsgSeen; it holds only the
     * most recent seen flag written.
     */
    lateinit var seenReference: DatabaseReference
    lateinit var close: ImageView
    var bitmap: Bitmap? = null
    var finaBitmap: Bitmap? = null
    var orderStatus = ""
    private val viewModel: ChatViewModel by viewModels()
    var app_bar: AppBarLayout? = null
    private var chatProgressBar: ProgressBar? = null
    private var retry: CButton? = null
    private var NoNet: LinearLayout? = null
    var appBarLayout: AppBarLayout? = null
    private var audioRecorder: MediaRecorder? = null
    private lateinit var chatRecyclerView: RecyclerView
    private var audioSavePathInDevice: File? = null
    protected var bottomSheetLayout: BottomSheetLayout? = null
    /**
     * Taken from the "source" extra in onCreate and handed to viewModel.onChatScreenLoaded once
     * the database is ready.
     */
    private var source: String? = null
    /**
     * A null URI, as when the picker is left without a choice, is ignored; any picked image is
     * uploaded at once by showSelectedImage.
     */
    private val pickSinglePictureLauncher = registerForActivityResult(GetContentContract()) { uri: Uri? ->
        uri?.let { showSelectedImage(it) }
    }

    /**
     * The camera opens only if every requested permission was granted, and a single denial shows
     * the toast instead. An empty result map counts as granted, because all on no entries is true.
     */
    private val cameraPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result: Map<String, Boolean> ->
            if (result.values.all { it }) {
                takePictureLauncher.launch(Unit)
            } else {
                Toast.makeText(applicationContext, R.string.sorry_you_can_not_send_image_message, LENGTH_LONG).show()
            }
        }

    /**
     * This is declared after cameraPermissionsLauncher yet used inside its callback. That works
     * because the callback can only run after the activity is constructed, by which time this
     * property is set.
     */
    private val takePictureLauncher: ActivityResultLauncher<Unit?> =
        registerForActivityResult(TakePictureContract()) { cameraUri ->
            cameraUri?.let { showSelectedImage(it) }
        }

    /**
     * The permission prompt runs on every mic tap, and recording starts only from this callback,
     * so startRecordAudio never runs without RECORD_AUDIO.
     */
    private val audioPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted: Boolean ->
        if (granted) {
            startRecordAudio()
        } else {
            Toast.makeText(applicationContext, getString(R.string.sorry_you_can_not_record_audio_message), LENGTH_LONG).show()
        }
    }

    /**
     * One player is shared by all voice messages in the list. It is created in onCreate,
     * re-targeted through reset and setDataSource in prepareSong, and released in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so posted progress updates may touch views.
     */
    private val mHandler = Handler()
    /**
     * Holds the self-reposting progress runnable started in togglePlay, so that it can be removed
     * before a new one starts and in onDestroy.
     */
    private var progressRunnable: Runnable? = null
    /**
     * Adapter position of the voice message the player is bound to; it is -1 until the first
     * AudioPlayEvent.
     */
    private var currentAudioPlayPosition = -1
    private var audioViewHolder: ChatAdapter.AudioViewHolder? = null

    private var mOrderId: String? = ""
    private var mOpenFromSplash = false

    private var mChatAdapter: ChatAdapter? = null

    /**
     * True only between a successful stopRecordAudio and the next send or delete; it decides
     * whether the send button uploads the recording or sends the typed text.
     */
    private var isThereViceMessage = false

    private lateinit var remoteDataBase: FirebaseDatabase
    var query: Query? = null

    private var recordChronometer: Chronometer? = null
    /**
     * Redraws the row that was selected before, then moves the selection. Example:
     * lastAudioPlayPosition 2 and event.position 5 redraw row 2, set both positions to 5, and
     * redraw row 5.
     */
    private fun changeSelectedSong(event: AudioPlayEvent) {

        mChatAdapter!!.notifyItemChanged(mChatAdapter!!.lastAudioPlayPosition)
        currentAudioPlayPosition = event.position
        mChatAdapter!!.lastAudioPlayPosition = currentAudioPlayPosition
        mChatAdapter!!.notifyItemChanged(currentAudioPlayPosition)

    }

    /**
     * Any non-empty text is sent, including text of only spaces, as a "text" message from the
     * current user.
     */
    private fun checkMessageTypetoSend() {
        if (inputTextMsg.text.toString().isNotEmpty()) {
            val chatModel = ChatModel()
            chatModel.message_text = inputTextMsg.text.toString()
            chatModel.sender_id = LocaleProvider.getUserModel().userId
            chatModel.message_type = "text"

            // push() makes a new time-ordered child key, so the message sorts after those already
            // stored; the scroll waits for the write to succeed.
            remoteDataBase.getReference("chats")
                .child(mOrderId!!)
                .child("messages")
                .push()
                .setValue(chatModel)
                .addOnSuccessListener { scrollToLastMessage() }
                .addOnCompleteListener { task: Task<Void?> ->
                    if (!task.isSuccessful) {
                        Logger.exception(task.exception, "BUT IT FAILED")
                    }
                }
            // The field is cleared without waiting for the write, and the TextWatcher then hides
            // the send button because the text is empty.
            inputTextMsg.setText("")
        }
    }

    @SuppressLint("LogNotTimber")
    private fun checkStatusOfPlayer(event: AudioPlayEvent) {
        Logger.debug("checkStatusOfPlayer: currentAudioPlayPosition > $currentAudioPlayPosition")
        Logger.debug("checkStatusOfPlayer: position > " + event.position)
        Logger.debug("checkStatusOfPlayer: mediaPlayer.isPlaying() > " + mediaPlayer!!.isPlaying)
        // Cleared on every tap so the adapter stops drawing the finished state that the completion
        // listener set.
        mChatAdapter!!.isAudioFinish = false
        if (currentAudioPlayPosition == event.position &&
            mChatAdapter!!.isAudioPrepare && mediaPlayer != null
        ) {
            if (mediaPlayer!!.isPlaying) {
                mChatAdapter!!.isAudioPlay = false
                mChatAdapter!!.notifyItemChanged(currentAudioPlayPosition)
                mediaPlayer!!.pause()
            } else {
                mChatAdapter!!.isAudioPlay = true
                mChatAdapter!!.notifyItemChanged(currentAudioPlayPosition)
                mediaPlayer!!.start()
            }
        } else {
            mChatAdapter!!.isAudioPlay = false
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mChatAdapter!!.notifyItemChanged(currentAudioPlayPosition)
                mediaPlayer!!.pause()
            }
            // Cleared before preparing so that a second tap on the new row before preparation ends
            // takes this branch again instead of toggling an unprepared player.
            mChatAdapter!!.isAudioPrepare = false
            changeSelectedSong(event)
            prepareSong(event)
            Logger.debug("checkStatusOfPlayer: currentAudioPlayPosition at End > $currentAudioPlayPosition")
        }
    }

    /**
     * Returns the input bar to its idle layout and removes the cached recording. It also runs
     * after a voice upload succeeds and when stopping the recorder fails.
     */
    private fun deleteRecordAudio() {
        Logger.debug("deleteRecordAudioImageView() called")
        inputTextMsg.visibility = View.VISIBLE
        sendMessageNow.visibility = View.GONE
        sendAudioNow.visibility = View.VISIBLE
        stopRecordAudioImageView.visibility = View.GONE
        recordChronometer!!.visibility = View.GONE
        deleteRecordAudioImageView.visibility = View.GONE
        isThereViceMessage = false
        if (audioSavePathInDevice != null && audioSavePathInDevice!!.exists()) audioSavePathInDevice!!.delete()
    }

    @SuppressLint("LogNotTimber")
    private fun getDataForChat() {
        Logger.debug("signInWithCustomToken:success")

        if (mOrderId != null) {
            prepareTopHeader(mOrderId!!)
            query = myRef.child(mOrderId!!).child("messages")

            val options =
                FirebaseRecyclerOptions.Builder<ChatModel>()
                    .setQuery(query!!, ChatModel::class.java)
                    .build()

            childEventListener = object : ChildEventListener {
                override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                    Logger.debug("onChildAdded: dataSnapshot > $dataSnapshot")
                    Logger.debug("onChildAdded: String > $s")

                    scrollToLastMessage()
                    makeMsgSeen(dataSnapshot)
                }

                override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {}
                override fun onChildRemoved(dataSnapshot: DataSnapshot) {}
                override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}
                override fun onCancelled(databaseError: DatabaseError) {}
            }
            // This listener is in addition to the adapter's own listener on the query; it is
            // removed in onDestroy.
            query?.addChildEventListener(childEventListener)
            mChatAdapter = ChatAdapter(options, this, remoteDataBase)
            chatRecyclerView.adapter = mChatAdapter
            // startListening is needed here because onStart may already have run while
            // mChatAdapter was still null.
            mChatAdapter!!.startListening()
            chatProgressBar!!.visibility = View.GONE

            // The user ID with every "@users.example" removed is the same key form that
            // makeMsgSeen writes under "seen".
            viewModel.setAllMessagesSeen(LocaleProvider.getUserModel().userId!!.replace("@users.example", ""), mOrderId!!)
        } else {
            Toast.makeText(this, getString(R.string.error_happen_try_again), LENGTH_SHORT).show()
        }
    }

    @SuppressLint("LogNotTimber")
    private fun getFirebaseTokenFromServer() {
        viewModel.getFirebaseToken()

        viewModel.firebaseTokenResponse.observe(this) { response ->
            if (response == null) return@observe

            // Inside with, this is the user model, so the token is written to it and the same
            // object is saved back.
            with(LocaleProvider.getUserModel()) {
                firebaseToken = response.token
                LocaleProvider.saveUserModel(this)
            }

            // The check reads the model again from LocaleProvider after saving it, so it sees the
            // stored token.
            if (!LocaleProvider.getUserModel().firebaseToken.isBlank()) {
                val mFirebaseAuth = FirebaseAuth.getInstance()
                mFirebaseAuth.signInWithCustomToken(LocaleProvider.getUserModel().firebaseToken)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) getDataForChat()
                    }

            }
        }
    }


    private fun isKeyboardShown(rootView: View): Boolean {
        /* The keyboard counts as shown when the visible frame is more than 128dp shorter than the view */
        val softKeyboardHeight = 128
        // Example: with density 2.75 the limit is 128 × 2.75 = 352 px. With a root bottom of 2000
        // and a visible frame bottom of 1200, the difference of 800 is above 352, so the keyboard
        // counts as shown.
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val dm = rootView.resources.displayMetrics
        val heightDiff = rootView.bottom - r.bottom
        return heightDiff > softKeyboardHeight * dm.density
    }

    @SuppressLint("LogNotTimber")
    private fun makeMsgSeen(dataSnapshot: DataSnapshot) {
        // getValue throws DatabaseException when the snapshot cannot be mapped onto ChatModel;
        // that message is then skipped.
        try {
            val chat = dataSnapshot.getValue(ChatModel::class.java)
            if (chat?.sender_id != null && !chat.sender_id.equals(LocaleProvider.getUserModel().userId, ignoreCase = true)) {
                seenReference = remoteDataBase.getReference("chats")
                    .child(mOrderId!!)
                    .child("messages")
                    .child(dataSnapshot.key!!)
                    .child("seen")
                    .child(LocaleProvider.getUserModel().userId!!.replace("@users.example", ""))
                    .ref
                Logger.info("seenReference > $seenReference")
                seenReference.setValue(true).addOnCompleteListener { task: Task<Void?> ->
                    Logger.info("setValue complete")
                    if (!task.isSuccessful) {
                        Logger.exception(task.exception, "BUT IT FAILED")
                    }
                }
            }
        } catch (e: DatabaseException) {
            e.printStackTrace()
        }
    }

    @SuppressLint("LogNotTimber")
    private fun prepareSong(event: AudioPlayEvent) {
        // mediaPlayer cannot be used before calling prepare()
        mediaPlayer!!.reset()
        try {
            mediaPlayer!!.setDataSource(event.url)
            mediaPlayer!!.prepareAsync()
        } catch (e: IOException) {
            // On an IOException the player stays idle, so no prepared callback follows and the row
            // is not started.
            e.printStackTrace()
        }
    }

    /**
     * Example: with orderId "1234" the header reads the R.string.order text followed by " #1234".
     */
    private fun prepareTopHeader(orderId: String) {
        val textView_order_name = findViewById<TextView>(R.id.textView_order_name)
        textView_order_name.text = resources.getString(R.string.order) + " #" + orderId

    }

    /**
     * post waits until after the pending layout pass, so itemCount includes a message that was
     * just added before the list scrolls to the last index.
     */
    private fun scrollToLastMessage() {
        with(chatRecyclerView) {
            post {
                scrollToPosition(mChatAdapter!!.itemCount - 1)
            }
        }
    }

    @SuppressLint("LogNotTimber")
    private fun sendRecordAudio() {
        Logger.debug("sendRecordAudio() called")
        inputTextMsg.visibility = View.VISIBLE
        sendMessageNow.visibility = View.GONE
        sendAudioNow.visibility = View.VISIBLE
        stopRecordAudioImageView.visibility = View.GONE
        recordChronometer!!.visibility = View.GONE
        deleteRecordAudioImageView.visibility = View.GONE
        isThereViceMessage = false
        uploadVoiceMessage()
    }

    /**
     * A new dialog is built on every call. The one-element array is a mutable flag that the click
     * lambdas can write. Both choices dismiss the dialog after starting their launcher, and the
     * camera path first asks for CameraPermissions.permissions().
     */
    private fun showChooseImageDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_choose_method_pic_image)
        val choose_from_gallery_LinearLayout = dialog.findViewById<LinearLayout>(R.id.choose_from_gallery)
        val take_photo_LinearLayout = dialog.findViewById<LinearLayout>(R.id.take_photo)

        val isVisible = booleanArrayOf(false)
        choose_from_gallery_LinearLayout?.setOnClickListener {
            pickSinglePictureLauncher.launch(Unit)
            dialog.dismiss()
            isVisible[0] = false
        }
        take_photo_LinearLayout?.setOnClickListener {
            cameraPermissionsLauncher.launch(CameraPermissions.permissions())
            dialog.dismiss()
            isVisible[0] = false
        }
        if (!dialog.isShowing && !isVisible[0]) {
            dialog.show()
            isVisible[0] = true
        }
    }

    @SuppressLint("LogNotTimber")
    private fun showSelectedImage(selectedImageUri: Uri) {
        Logger.debug("showSelectedImage: selectedImageUri > $selectedImageUri")
        storageRef = storage.reference.child(FOLDER_STORAGE_CHAT).child(FOLDER_STORAGE_IMG)
        val model = ChatModel()
        model.sender_id = LocaleProvider.getUserModel().userId
        model.message_type = "file"

        val bytes = FileBytesReader.readBytes(this, selectedImageUri)
            ?: run {
                Toast.makeText(
                    this,
                    getString(R.string.Error_please_try_again_or_upload_another_image),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

        if (storageRef != null) {
            val imageFileName = UUID.randomUUID().toString() + ".jpg"
            val uploadTask = storageRef!!.child(imageFileName).putBytes(bytes)
            uploadTask.addOnFailureListener { e: Exception ->
                Logger.error("onFailure sendFileFirebase " + e.message)
            }.addOnSuccessListener { taskSnapshot: UploadTask.TaskSnapshot ->
                Logger.info("onSuccess sendFileFirebase")

                // Chaining onto a task that has already succeeded runs at once. The failure branch
                // only prints the exception, and the download URL is requested in either case.
                uploadTask.continueWithTask { task: Task<UploadTask.TaskSnapshot?> ->
                    if (!task.isSuccessful) {
                        try {
                            throw task.exception!!
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    storageRef!!.child(imageFileName).downloadUrl
                }.addOnCompleteListener { task: Task<Uri> ->
                    if (task.isSuccessful) {
                        val downloadUrl = task.result
                        Logger.info("downloadUrl_image_$downloadUrl")
                        val chatModel = ChatModel()
                        chatModel.sender_id = LocaleProvider.getUserModel().userId
                        chatModel.message_type = "file"
                        val mFile = ChatModel.File()
                        mFile.file_name = imageFileName
                        // Content type and size come from the metadata that Storage returned for
                        // the finished upload.
                        mFile.file_type = taskSnapshot.metadata!!.contentType
                        mFile.file_size = taskSnapshot.metadata!!.sizeBytes
                        mFile.url = downloadUrl.toString()
                        chatModel.file = mFile

                        remoteDataBase.getReference("chats")
                            .child(mOrderId!!)
                            .child("messages")
                            .push()
                            .setValue(chatModel)
                            .addOnSuccessListener { scrollToLastMessage() }
                            .addOnCompleteListener { task1: Task<Void?> ->
                                Logger.info("setValue complete")
                                if (!task1.isSuccessful) {
                                    Logger.exception(task1.exception, "BUT IT FAILED")
                                }
                            }
                    }
                }
            }
        }
    }

    @SuppressLint("LogNotTimber")
    private fun startRecordAudio() {
        try {
            Logger.debug("startRecordAudio() called")
            audioSavePathInDevice = File(cacheDir, UUID.randomUUID().toString() + ".mp3")
            try {
                audioRecorder = MediaRecorder()
                audioRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
                audioRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                audioRecorder!!.setOutputFile(audioSavePathInDevice?.absolutePath)
                audioRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                audioRecorder!!.prepare()
                audioRecorder!!.start()

                inputTextMsg.visibility = View.GONE
                sendMessageNow.visibility = View.GONE
                sendAudioNow.visibility = View.GONE
                stopRecordAudioImageView.visibility = View.VISIBLE
                recordChronometer!!.visibility = View.VISIBLE
                deleteRecordAudioImageView.visibility = View.GONE

                // Formats the elapsed time with English digits whatever the app or device locale.
                recordChronometer!!.textLocale = Locale("en")
                // Setting the base to the current elapsed time makes the counter start from zero.
                recordChronometer!!.base = SystemClock.elapsedRealtime()
                recordChronometer!!.start()
            } catch (ise: IllegalStateException) {
                // On failure the recorder is released and nulled and the input bar keeps its idle
                // layout, so the user sees no recording controls.
                audioRecorder?.release()
                audioRecorder = null
                ise.printStackTrace()
            } catch (ioe: IOException) {
                audioRecorder?.release()
                audioRecorder = null
                ioe.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("LogNotTimber")
    private fun stopRecordAudio() {
        Logger.debug("stopRecordAudioImageView() called")
        // stop() throws when nothing was recorded yet; the recording is then dropped.
        val stopped = try { audioRecorder!!.stop(); true } catch (e: RuntimeException) { e.printStackTrace(); false }
        audioRecorder!!.reset()
        audioRecorder!!.release()
        audioRecorder = null
        recordChronometer!!.stop()
        // deleteRecordAudio returns Unit, so this returns from the function after dropping the
        // recording and restoring the idle layout.
        if (!stopped) return deleteRecordAudio()
        inputTextMsg.visibility = View.GONE
        sendMessageNow.visibility = View.VISIBLE
        sendAudioNow.visibility = View.GONE
        stopRecordAudioImageView.visibility = View.GONE
        recordChronometer!!.visibility = View.VISIBLE
        deleteRecordAudioImageView.visibility = View.VISIBLE
        isThereViceMessage = true
    }

    /**
     * Called from the OnPreparedListener, where the freshly prepared player is not yet playing, so
     * the start branch normally runs. It starts playback, redraws the row, and begins a progress
     * update that reposts itself every 1000 ms. Any earlier update is removed first, so only one
     * loop runs.
     */
    private fun togglePlay(mp: MediaPlayer) {
        if (mp.isPlaying) {
            mp.stop()
            mp.reset()
        } else {
            mp.start()
            mChatAdapter!!.isAudioPlay = true
            mChatAdapter!!.notifyItemChanged(currentAudioPlayPosition)
            progressRunnable?.let { mHandler.removeCallbacks(it) }
            // runOnUiThread runs the block at once when already on the main thread, so the first
            // update is immediate and later ones come through mHandler.
            this@ChatActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    // Storing this, the runnable itself, gives removeCallbacks the same object
                    // that postDelayed queued.
                    progressRunnable = this
                    // Returns null when the row is off screen; that tick then updates nothing, but
                    // the loop keeps rescheduling.
                    audioViewHolder =
                        chatRecyclerView.findViewHolderForAdapterPosition(currentAudioPlayPosition) as ChatAdapter.AudioViewHolder?
                    Logger.debug("run: mCurrentPosition audioViewHolder " + (audioViewHolder != null))
                    if (mediaPlayer != null && audioViewHolder != null) {
                        audioViewHolder!!.playProgress.visibility = View.VISIBLE
                        audioViewHolder!!.playProgress.text = AppStateUtils.formatDuration(mediaPlayer!!.currentPosition)
                        audioViewHolder!!.vLength.visibility = View.VISIBLE
                        audioViewHolder!!.vLength.text = AppStateUtils.formatDuration(mediaPlayer!!.duration)
                    }
                    mHandler.postDelayed(this, 1000)
                }
            })
        }
    }

    @SuppressLint("LogNotTimber")
    private fun uploadVoiceMessage() {
        storageRef = storage.reference.child(FOLDER_STORAGE_CHAT).child(FOLDER_STORAGE_AUDIO)
        val file = Uri.fromFile(audioSavePathInDevice)
        val metadata = StorageMetadata.Builder()
            .setContentType("audio/mpeg")
            .build()
        val model = ChatModel()
        model.sender_id = LocaleProvider.getUserModel().userId
        model.message_type = "file"
        if (storageRef != null) {
            val voiceFileName = UUID.randomUUID().toString() + ".mp3"
            // The Storage reference was assigned two lines above, so this branch is the one that
            // runs.
            val uploadTask = storageRef!!.child(voiceFileName).putFile(file, metadata)
            uploadTask.addOnFailureListener { e: java.lang.Exception ->
                Logger.error("onFailure sendFileFirebase " + e.message)
            }.addOnSuccessListener { taskSnapshot: UploadTask.TaskSnapshot ->
                Logger.info("onSuccess sendFileFirebase")
                storageRef!!.child(voiceFileName).downloadUrl.addOnSuccessListener { uri: Uri ->
                    val chatModel = ChatModel()
                    chatModel.sender_id = LocaleProvider.getUserModel().userId
                    chatModel.message_type = "file"
                    val mFile = ChatModel.File()
                    mFile.file_name = voiceFileName
                    mFile.file_type = "audio/mp3"
                    mFile.file_size = taskSnapshot.metadata!!.sizeBytes
                    mFile.url = uri.toString()
                    chatModel.file = mFile

                    remoteDataBase.getReference("chats")
                        .child(mOrderId!!)
                        .child("messages")
                        .push()
                        .setValue(chatModel)
                        .addOnSuccessListener { scrollToLastMessage() }
                        .addOnCompleteListener { task: Task<Void?> ->
                            Logger.info("setValue complete")
                            if (!task.isSuccessful) {
                                Logger.exception(task.exception, "BUT IT FAILED")
                            }
                        }

                    deleteRecordAudio()
                }.addOnFailureListener { }
            }
        } else {
            Toast.makeText(this, getString(R.string.error_happen_try_again), LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing when no view has focus, since the keyboard is hidden through the focused view's
     * window token.
     */
    fun hideKeyboardFromShow() {
        if (currentFocus != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    @SuppressLint("LogNotTimber")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The returned binding is not kept, and every view below is looked up with findViewById.
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_chat)

        chatRecyclerView = findViewById(R.id.recycleView_chat)
        app_bar = findViewById(R.id.app_bar)
        NoNet = findViewById(R.id.nointent)
        retry = findViewById(R.id.ic__core_button_retry)
        chatProgressBar = findViewById(R.id.progressBar_chat)

        inputTextMsg = findViewById(R.id.editText_chat_text)
        sendMessageNow = findViewById(R.id.imageView_chat_msg_button)
        sendImageNow = findViewById(R.id.imageView_chat_image_button)
        sendAudioNow = findViewById(R.id.imageView_chat_mic_button)
        stopRecordAudioImageView = findViewById(R.id.imageView_chat_stop_record_button)
        deleteRecordAudioImageView = findViewById(R.id.imageView_chat_delete_record_button)
        recordChronometer = findViewById(R.id.chronometer_chat_delete_record_counter)

        bottomSheetLayout = findViewById(R.id.bottomsheet)
        bottomSheetLayout?.setPeekOnDismiss(true)
        chatLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        chatRecyclerView.layoutManager = chatLayoutManager

        source = intent?.getStringExtra("source")
        close = findViewById(R.id.imageView_close)
        close.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // The send button appears, with a bounce, only when the text goes from empty to non-empty,
        // because the animation is inside the visibility check. It is hidden again when the text
        // becomes empty.
        inputTextMsg.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    if (sendMessageNow.visibility != View.VISIBLE) {
                        sendMessageNow.visibility = View.VISIBLE
                        val bounce = AnimationUtils.loadAnimation(this@ChatActivity, R.anim.bounce)
                        val interpolator = BounceInterpolator(0.1, 10.0)
                        bounce.interpolator = interpolator
                        sendMessageNow.startAnimation(bounce)
                    }
                } else {
                    if (sendMessageNow.visibility == View.VISIBLE) {
                        sendMessageNow.visibility = View.GONE
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })


        // Scroll to the last message when the keyboard opens, detected through layout changes
        inputTextMsg.viewTreeObserver.addOnGlobalLayoutListener {
            // This listener fires on every layout pass; it does nothing until the adapter exists
            // and holds at least one item.
            val rootView = inputTextMsg.rootView
            if (isKeyboardShown(rootView)) {
                if (mChatAdapter != null) {
                    if (mChatAdapter!!.itemCount > 0) {
                        scrollToLastMessage()
                    }
                }
            }
        }

        // With the extra present, getString with a default returns the default also when the
        // stored value is null.
        if (intent.hasExtra(ORDER_ID_KEY)) {
            mOrderId = intent.extras!!.getString(ORDER_ID_KEY, "")
        }

        if (intent.hasExtra(OPEN_FROM_SPLASH)) {
            mOpenFromSplash = intent.extras!!.getBoolean(OPEN_FROM_SPLASH, false)
        }

        // Runs again on every new country value, each time rebuilding the database references and
        // repeating the sign-in or the chat load.
        viewModel.currentCountry.observe(this) { countryModel ->
            val firebaseDatabaseUrl = countryModel?.firebaseDatabaseUrl ?: "https://chat-db.example/"
            remoteDataBase = FirebaseDatabase.getInstance(firebaseDatabaseUrl)
            myRef = remoteDataBase.getReference("chats")
            Logger.debug("onCreate: Firebase DatabaseException Before signInWithCustomToken")
            Logger.debug("onCreate: Firebase DatabaseException Before userModel.FIREBASE_TOKEN is blank > ${LocaleProvider.getUserModel().firebaseToken.isNullOrBlank()}")
            // A token that is blank or rejected by TokenValidator is replaced from the server
            // before loading; otherwise the chat loads with the current session.
            if (LocaleProvider.getUserModel().firebaseToken.isBlank()
                || !TokenValidator.isValid(LocaleProvider.getUserModel().firebaseToken)
            ) {
                getFirebaseTokenFromServer()
            } else {
                getDataForChat()
            }

            viewModel.onChatScreenLoaded(source)
        }


        hideKeyboardFromShow()
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)

        // Marking the adapter prepared lets a second tap on the same row toggle pause and resume
        // instead of loading the file again.
        mediaPlayer!!.setOnPreparedListener(MediaPlayer.OnPreparedListener { mediaPlayer ->
            mChatAdapter!!.isAudioPrepare = true
            togglePlay(mediaPlayer)
        })

        // Clearing isAudioPrepare means the next tap on the finished row goes through prepareSong
        // again. isAudioFinish lets the adapter draw the finished state, and the visible row's
        // icon is set back to play.
        mediaPlayer!!.setOnCompletionListener(MediaPlayer.OnCompletionListener {
            Logger.debug("checkStatusOfPlayer: Enter onCompletion, and currentAudioPlayPosition$currentAudioPlayPosition")
            mChatAdapter!!.isAudioPlay = false
            mChatAdapter!!.isAudioPrepare = false
            mChatAdapter!!.isAudioFinish = true
            audioViewHolder =
                chatRecyclerView.findViewHolderForAdapterPosition(currentAudioPlayPosition) as ChatAdapter.AudioViewHolder?
            Logger.debug("run: mCurrentPosition audioViewHolder " + (audioViewHolder != null))
            if (mediaPlayer != null && audioViewHolder != null) {
                audioViewHolder!!.playStateImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_play_arrow_grey
                    )
                )
            }
        })

        // The same button sends the finished voice recording when one is pending, and the typed
        // text otherwise.
        sendMessageNow.setOnClickListener(View.OnClickListener {
            if (isThereViceMessage) {
                sendRecordAudio()
            } else {
                Logger.debug("test  >  ${inputTextMsg.text}")
                checkMessageTypetoSend()
            }
        })

        sendImageNow.setOnClickListener(View.OnClickListener {
            hideKeyboardFromShow()
            showChooseImageDialog()
        })

        // The system returns granted without showing a dialog when the permission is already held,
        // so each tap either starts recording or shows the refusal toast.
        sendAudioNow.setOnClickListener(View.OnClickListener { v: View? ->
            audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        })

        stopRecordAudioImageView.setOnClickListener(View.OnClickListener {
            stopRecordAudio()
        })

        deleteRecordAudioImageView.setOnClickListener(View.OnClickListener {
            deleteRecordAudio()
        })
    }

    /**
     * Stops the progress loop and releases the player, stops any recording still running and
     * deletes its partial file, then detaches both listeners from the messages query.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Release any resources from previous MediaPlayer
        progressRunnable?.let { mHandler.removeCallbacks(it) }
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) mediaPlayer!!.stop()
            mediaPlayer!!.release()
        }
        if (audioRecorder != null) {
            audioRecorder!!.stop()
            audioRecorder!!.reset()
            audioRecorder!!.release()
            if (audioSavePathInDevice != null && audioSavePathInDevice!!.exists()) audioSavePathInDevice!!.delete()
        }
        if (mChatAdapter != null) mChatAdapter!!.stopListening()
        if (query != null) query!!.removeEventListener(childEventListener)
    }

    @SuppressLint("LogNotTimber")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayChatAudioEvent(event: AudioPlayEvent) {
        Logger.debug("onPlayChatAudioEvent() called with: event = [$event]")
        Logger.error("onPlayChatAudioEvent: event position > " + event.position)
        Logger.error("onPlayChatAudioEvent: event Url Stream > " + event.url)
        checkStatusOfPlayer(event)
    }

    /**
     * On the first start mChatAdapter is still null and is skipped; on later starts this resumes
     * the listening that onStop paused.
     */
    override fun onStart() {
        super.onStart()
        mChatAdapter?.startListening()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        if (mChatAdapter != null) mChatAdapter!!.stopListening()
        EventBus.getDefault().unregister(this)
    }


    /**
     * ORDER_ID_KEY and OPEN_FROM_SPLASH are the extras written by getStartIntent and read back in
     * onCreate; SOURCE equals the "source" key that onCreate reads.
     */
    companion object {
        private const val OPEN_FROM_SPLASH = "OPEN_FROM_SPLASH"

        const val ORDER_ID_KEY = "ORDER_ID"
        const val FOLDER_STORAGE_CHAT = "chats"
        const val FOLDER_STORAGE_IMG = "images"
        const val FOLDER_STORAGE_AUDIO = "audio"
        const val IMAGE_COMPRESS_SIZE_1 = 100
        const val IMAGE_COMPRESS_SIZE_2 = 50
        const val SOURCE = "source"

        /**
         * A null orderId still stores the extra, so onCreate's hasExtra check passes and
         * getString's default is used.
         */
        fun getStartIntent(context: Context?, orderId: String?) = Intent(context, ChatActivity::class.java).apply {
            putExtra(ORDER_ID_KEY, orderId)
        }

        /**
         * Also sets the splash flag, which onCreate copies into mOpenFromSplash.
         */
        fun getStartIntent(context: Context?, orderId: String?, openFromSplash: Boolean) =
            Intent(context, ChatActivity::class.java).apply {
                putExtra(ORDER_ID_KEY, orderId)
                putExtra(OPEN_FROM_SPLASH, openFromSplash)
            }
    }
}
