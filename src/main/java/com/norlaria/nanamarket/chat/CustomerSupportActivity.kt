/*
 * Shows a chat backed by a Firebase Realtime Database node and lets the user send text, images and
 * recorded voice messages into it. onCreate binds the views and reads the user id, order id and
 * token from the intent or the saved user model; each current-country update from the view model
 * picks a database, then either fetches a token and signs in or loads the chat at once. Loading
 * picks chats/<orderId>/messages or CustomerSupportChats/<userId>/messages, keeps that query for
 * later writes, attaches a live FirebaseUI adapter and marks other senders' messages as seen.
 * Image and voice sends upload to Firebase Storage first and then push a message holding the
 * download URL under the same query. Voice playback follows AudioPlayEvent posts on EventBus and
 * uses one shared MediaPlayer, whose prepared and completion callbacks set the adapter's play
 * flags.
 */
package com.norlaria.nanamarket.chat

import android.Manifest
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
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.chat.ChatAdapter.AudioViewHolder
import com.norlaria.nanamarket.chat.firebase.model.ChatModel
import com.norlaria.nanamarket.chat.firebase.model.FirebaseTokenResponse
import com.norlaria.nanamarket_v2.enities.ChatOrder
import com.norlaria.nanamarket_v2.enities.WhatsAppSetting
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.flipboard.bottomsheet.BottomSheetLayout
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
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
import r8.ActivityChatSupportBinding
import events.AudioPlayEvent
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID
import logging.Logger
import navigation.ActivityStarter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import locale.LocaleProvider
import utils.ActivationKeys
import utils.AppStateUtils
import utils.BounceInterpolator
import utils.FileBytesReader
import utils.CameraPermissions
import utils.GetContentContract
import utils.TakePictureContract
import utils.TokenValidator
import whatsapp.WhatsAppLauncher

@AndroidEntryPoint(AppCompatActivity::class)
class CustomerSupportActivity : Hilt_CustomerSupportActivity() {
    private lateinit var binding: ActivityChatSupportBinding
    /**
     * The view model supplies the Firebase token, the current country, the WhatsApp settings and
     * the bulk seen update used below.
     */
    private val viewModel by viewModels<ChatViewModel>()

    companion object {
        private const val OPEN_FROM_SPLASH = "OPEN_FROM_SPLASH"
        const val USER_ID_KEY = "USER_ID"
        const val ORDER_ID_KEY = "ORDER_ID"
        const val FIREBASE_TOKEN_KEY = "FIREBASE_TOKEN"
        const val FOLDER_STORAGE_CHAT = "chats"
        const val FOLDER_STORAGE_IMG = "images"
        const val FOLDER_STORAGE_AUDIO = "audio"
        const val IMAGE_COMPRESS_SIZE_1 = 100
        const val IMAGE_COMPRESS_SIZE_2 = 50

        // No order id or token is put in this intent, so the screen uses the saved user model's
        // token and opens the support chat.
        fun getStartIntent(context: Context?, userId: String?, fromSplash: Boolean): Intent {
            val intent = Intent(context, CustomerSupportActivity::class.java)
            intent.putExtra(USER_ID_KEY, userId)
            intent.putExtra(OPEN_FROM_SPLASH, fromSplash)
            return intent
        }

        // The token passed here takes priority over the saved one in onCreate. The source is
        // passed on to the view model's onChatScreenLoaded and onWhatsAppClicked and to
        // ChatActivity.
        fun open(
            context: Context, userId: String, firebaseToken: String, source: String = "onboarding"
        ) {
            ActivityStarter.start(
                context, CustomerSupportActivity::class.java, arrayOf(
                    USER_ID_KEY to userId,
                    FIREBASE_TOKEN_KEY to firebaseToken,
                    ActivationKeys.SOURCE to source
                )
            )
        }
    }

    /**
     * Read from the intent in onCreate; stays null when the caller set no source.
     */
    private var source: String? = null

    //Chat
    lateinit var close: ImageView
    /**
     * Built anew each time a chat loads and null before that, so the !! uses below rely on a chat
     * having loaded.
     */
    private var mChatAdapter: ChatAdapter? = null
    /**
     * One player shared by every voice row; created in onCreate and released in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    lateinit var chatLayoutManager: RecyclerView.LayoutManager
    lateinit var sendMessageNow: ImageView
    lateinit var sendImageNow: ImageView
    lateinit var sendAudioNow: ImageView
    /**
     * Text from the MESSAGE extra, handed to WhatsApp when its button is used.
     */
    private var message: String? = null
    /**
     * Empty selects the support chat; a non-empty id switches loading to the order chat.
     */
    private var mOrderId = ""

    private var recordChronometer: Chronometer? = null
    lateinit var deleteRecordAudioImageView: ImageView
    lateinit var stopRecordAudioImageView: ImageView
    lateinit var inputTextMsg: CEditText
    lateinit var databaseReference: DatabaseReference
    private var mOpenFromSplash = false
    var appBarLayout: AppBarLayout? = null
    private lateinit var chatProgressBar: ProgressBar
    lateinit var app_bar: AppBarLayout
    private lateinit var NoNet: LinearLayout
    private lateinit var retry: CButton
    private lateinit var chatRecyclerView: RecyclerView
    lateinit var buttonWhatsApp: Button

    private lateinit var bottomSheetLayout: BottomSheetLayout
    var bitmap: Bitmap? = null
    var finaBitmap: Bitmap? = null
    var storageRef: StorageReference? = null

    var storage: FirebaseStorage = FirebaseStorage.getInstance()
    var bytes: Long = 0
    var fileSize: Long = 0
// audio

    private var audioRecorder: MediaRecorder? = null
    private var audioSavePathInDevice: File? = null
    /**
     * True while a finished recording waits to be sent or deleted; the send button then uploads
     * audio instead of text.
     */
    private var isThereViceMessage = false
    var orderStatus = ""
    /**
     * Set by whichever loader ran last. Every outgoing message is pushed under query.ref, so no
     * send is possible until a chat has loaded.
     */
    lateinit var query: Query
    /**
     * Holder of the row whose progress text each tick refreshes; it is looked up again on each
     * tick because rows are recycled.
     */
    private var audioViewHolder: AudioViewHolder? = null

    /**
     * Redraws the previously active row, then makes the event's row the active one and redraws it.
     * Example: lastAudioPlayPosition 2 and a tap on row 5 rebind rows 2 and 5, and both positions
     * become 5.
     */
    private fun changeSelectedSong(event: AudioPlayEvent) {
// Refresh Last Adapter
        mChatAdapter!!.notifyItemChanged(mChatAdapter!!.lastAudioPlayPosition)
// Retrieve the current playing position
        currentAudioPlayPosition = event.position!!
// Over write Last Position with the current playing position
        mChatAdapter!!.lastAudioPlayPosition = currentAudioPlayPosition
// Notify Adapter that the current item has been changed and should be refreshed
        mChatAdapter!!.notifyItemChanged(currentAudioPlayPosition)
    }


    /**
     * Gallery pick; a cancelled pick returns null and is ignored.
     */
    private val pickSinglePictureLauncher =
        registerForActivityResult(GetContentContract()) { selectedImageUri ->
            if (selectedImageUri != null) {
                showSelectedImage(selectedImageUri)
            }
        }

    /**
     * Registered as a field because AndroidX requires registerForActivityResult before the
     * activity is started. The camera opens only when every requested permission is granted. The
     * lambda uses takePictureLauncher, declared further down, which works because the lambda runs
     * only after all fields are set.
     */
    private val cameraPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val areGranted = permissions.values.all { it }
            if (areGranted) {
                takePictureLauncher.launch(Unit)
            } else {
                Toast.makeText(
                    applicationContext,
                    R.string.sorry_you_can_not_send_image_message,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    /**
     * A null result means no picture was taken, and nothing is uploaded.
     */
    private val takePictureLauncher = registerForActivityResult(
        TakePictureContract()
    ) { selectedImageUri ->
        if (selectedImageUri != null) {
            showSelectedImage(selectedImageUri)
        }
    }
    /**
     * Recording starts only after RECORD_AUDIO is granted; a denial shows a toast and leaves the
     * input bar unchanged.
     */
    private val audioPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                startRecordAudio()
            } else {
                Toast.makeText(
                    applicationContext,
                    getString(R.string.sorry_you_can_not_record_audio_message),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    private var userIdWithoutDomain = ""
    private lateinit var remoteDataBase: FirebaseDatabase
    lateinit var seenReference: DatabaseReference
    private var userId: String = ""

    /**
     * Handles a tap on a voice row. Example: the first tap on row 3 meets currentAudioPlayPosition
     * -1, takes the different-row branch, makes 3 active and prepares its URL, and the prepared
     * listener then starts playback. A second tap on row 3 after preparing only pauses or resumes.
     */
    private fun checkStatusOfPlayer(event: AudioPlayEvent) {
        Logger.debug("checkStatusOfPlayer: currentAudioPlayPosition > $currentAudioPlayPosition")
        Logger.debug("checkStatusOfPlayer: position > " + event.position!!)
        Logger.debug("checkStatusOfPlayer: mediaPlayer.isPlaying() > " + mediaPlayer!!.isPlaying)
        // Cleared on each tap so a row that finished earlier stops showing the finished state.
        mChatAdapter!!.setAudioFinish(false)
        /* when user click play or pause the player at the same position */
        if (currentAudioPlayPosition == event.position) {
/* test if audio is ready */
            if (mChatAdapter!!.isAudioPrepare) {
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    mChatAdapter!!.setAudioPlay(false)
                    mChatAdapter!!.notifyItemChanged(currentAudioPlayPosition)
                    mediaPlayer!!.pause()
                } else {
                    mChatAdapter!!.setAudioPlay(true)
                    mChatAdapter!!.notifyItemChanged(currentAudioPlayPosition)
                    mediaPlayer!!.start()
                }
                return
            } else {
                // Same row but not prepared, as after a completion cleared the flag: whatever
                // plays is paused and the row's URL is loaded again.
                mChatAdapter!!.setAudioPlay(false)
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    mChatAdapter!!.notifyItemChanged(currentAudioPlayPosition)
                    mediaPlayer!!.pause()
                }
                mChatAdapter!!.setAudioPrepare(false)
                changeSelectedSong(event)
                prepareSong(event)
            }
        } else {
            // A different row: the current one is paused, the active position moves and the new
            // URL is prepared.
            mChatAdapter!!.setAudioPlay(false)
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mChatAdapter!!.notifyItemChanged(currentAudioPlayPosition)
                mediaPlayer!!.pause()
            }
            mChatAdapter!!.setAudioPrepare(false)
            changeSelectedSong(event)
            prepareSong(event)
        }
        Logger.debug("checkStatusOfPlayer: currentAudioPlayPosition at End > $currentAudioPlayPosition")
    }

    /**
     * Returns the input bar to idle, with the text field and mic shown and the recording controls
     * hidden, and deletes the cached recording. It also runs after a voice upload to clear the
     * bar.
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
        if (audioSavePathInDevice != null && audioSavePathInDevice!!.exists()) {
            audioSavePathInDevice!!.delete()
        }
    }

    /**
     * Reading this property loads a chat; it yields no value. Example: mOrderId "1234" gives the
     * header "<order text> #1234" and the path chats/1234/messages; an empty id gives the support
     * header and CustomerSupportChats/<userIdWithoutDomain>/messages.
     */
    private val dataForChat: Unit
        get() {
            if (mOrderId.isNotEmpty()) {
                prepareTopHeader(resources.getString(R.string.order) + " #" + mOrderId)
                loadOrderMessages(mOrderId)
            } else {
                val customerSupport = getString(R.string.customer_support)
                prepareTopHeader(customerSupport)
                loadUserMessages(userIdWithoutDomain)
            }
        }


    /**
     * Compares the root view's bottom with the bottom of the visible window frame and treats a gap
     * over 128dp as the keyboard. Example at density 2.0: the threshold is 256px; a root bottom of
     * 1920 and a visible bottom of 1200 leave 720, so the result is true.
     */
    private fun isKeyboardShown(rootView: View): Boolean {
        /* 128dp = 32dp * 4, minimum button height 32dp and generic 4 rows soft keyboard */
        val softKeyboardHeight = 128
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val dm = rootView.resources.displayMetrics
        val heightDiff = rootView.bottom - r.bottom
        return heightDiff > softKeyboardHeight * dm.density
    }

    /**
     * Holds -1 until the first voice row is tapped; only changeSelectedSong changes it.
     */
    private var currentAudioPlayPosition = -1
    /**
     * Main-thread handler that runs the one-second progress loop from togglePlay.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private fun loadOrderMessages(orderId: String) {
        databaseReference = remoteDataBase.getReference("chats")
        query = databaseReference.child(orderId).child("messages")
        // The adapter keeps listening to this query, while the one-shot get below handles only the
        // first scroll, the seen marks and hiding the spinner.
        val options = FirebaseRecyclerOptions.Builder<ChatModel>().setQuery(query, ChatModel::class.java).build()
        query.get().addOnSuccessListener { documentSnapshot: DataSnapshot? ->
            if (documentSnapshot != null) {
                scrollToLastMessage()
                documentSnapshot.children.forEach { makeMsgSeen(it) }
            }
        }.addOnCompleteListener { task: Task<DataSnapshot?> -> chatProgressBar.visibility = View.GONE }
        mChatAdapter = ChatAdapter(options, this@CustomerSupportActivity, remoteDataBase)
        chatRecyclerView.adapter = mChatAdapter
        mChatAdapter!!.startListening()
        // The bulk seen update runs only when the user id contains "support.example"; other users
        // get only the per-message marks from makeMsgSeen.
        if (userId.contains("support.example")) {
            makeAllMsgSeen(mOrderId, userIdWithoutDomain)
        }
    }


    /**
     * Same flow as loadOrderMessages, under CustomerSupportChats keyed by the stripped user id.
     */
    private fun loadUserMessages(userId: String) {
        databaseReference = remoteDataBase.getReference("CustomerSupportChats")
        query = databaseReference.child(userId).child("messages")
        val options =
            FirebaseRecyclerOptions.Builder<ChatModel>().setQuery(query, ChatModel::class.java).build()
        query.get().addOnSuccessListener { documentSnapshot: DataSnapshot? ->
            if (documentSnapshot != null) {
                scrollToLastMessage()
                documentSnapshot.children.forEach { makeMsgSeen(it) }
            }
        }.addOnCompleteListener { task: Task<DataSnapshot?> -> chatProgressBar.visibility = View.GONE }
        mChatAdapter = ChatAdapter(options, this@CustomerSupportActivity, remoteDataBase)
        chatRecyclerView.adapter = mChatAdapter
        mChatAdapter!!.startListening()
        // The parameter hides the field here, so this.userId is the full id with its domain, while
        // the bulk call gets the stripped one.
        if (this.userId.contains("support.example")) {
            makeAllMsgSeen(mOrderId, userId)
        }
    }

    /**
     * For the support chat the order id is empty, and the view model gets both values unchanged.
     */
    private fun makeAllMsgSeen(orderId: String, userId: String) {
        viewModel.setAllMessagesSeen(userId, orderId)
    }

    /**
     * reset puts the player back in its idle state, the only state where setDataSource is allowed.
     * prepareAsync returns at once, and the prepared listener from onCreate starts playback. On an
     * IOException the error is printed and the player stays idle.
     */
    private fun prepareSong(event: AudioPlayEvent) {
        mediaPlayer!!.reset()
        try {
            mediaPlayer!!.setDataSource(event.url)
            mediaPlayer!!.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Called from the prepared listener. A playing player is stopped and reset. Otherwise playback
     * starts, the row is redrawn, any earlier progress loop is cancelled and a new one begins.
     */
    private fun togglePlay(player: MediaPlayer) {
        if (player.isPlaying) {
            player.stop()
            player.reset()
        } else {
            player.start()
            mChatAdapter!!.setAudioPlay(true)
            mChatAdapter!!.notifyItemChanged(currentAudioPlayPosition)
            mHandler.removeCallbacksAndMessages(null)
            // The first tick runs at once because this code is already on the main thread; each
            // tick then re-posts itself every 1000 ms until removeCallbacksAndMessages clears it,
            // here or in onDestroy.
            runOnUiThread(object : Runnable {
                override fun run() {
                    audioViewHolder = chatRecyclerView.findViewHolderForAdapterPosition(currentAudioPlayPosition) as AudioViewHolder?
                    Logger.debug("run: mCurrentPosition audioViewHolder " + (audioViewHolder != null))
                    if (mediaPlayer != null && audioViewHolder != null) {
                        audioViewHolder!!.playProgress.visibility = View.VISIBLE
                        // currentPosition and duration are in milliseconds, which formatDuration
                        // turns into text.
                        audioViewHolder!!.playProgress.text = AppStateUtils.formatDuration(mediaPlayer!!.currentPosition)
                        audioViewHolder!!.vLength.visibility = View.VISIBLE
                        audioViewHolder!!.vLength.text = AppStateUtils.formatDuration(mediaPlayer!!.duration)
                    }
                    mHandler.postDelayed(this, 1000)
                }
            })
        }
    }

    /**
     * A getter with side effects: each read asks the view model for a token and adds a new
     * observer. The token is stored in the session only when the session has a user id. It is then
     * used to sign in with a custom token, and once signed in the chat loads.
     */
    val firebaseTokenFromServer: Unit
        get() {
            viewModel.getFirebaseToken()
            viewModel.firebaseTokenResponse.observe(this) { data: FirebaseTokenResponse? ->
                if (data == null) {
                    return@observe
                }
                if (data.token.isNotEmpty()) {
                    if (!LocaleProvider.getUserModel().userId.isNullOrBlank()) {
                        val model = LocaleProvider.getUserModel()
                        model.firebaseToken = data.token
                        LocaleProvider.saveUserModel(model)
                    }
                    firebaseToken = data.token
                    if (firebaseToken.isNotBlank()) {
                        FirebaseAuth.getInstance().signInWithCustomToken(firebaseToken)
                            .addOnCompleteListener { if (it.isSuccessful) dataForChat }
                    }
                }
            }
        }

    /**
     * Hides the keyboard through the focused view's window token; with nothing focused it does
     * nothing.
     */
    fun hideKeyboardFromShow() {
        if (currentFocus != null) {
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    /**
     * MAIN mode delivers taps on the main thread, where the player and adapter are used. Events
     * arrive only between the register call in onStart and the unregister call in onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayChatAudioEvent(event: AudioPlayEvent) {
        Logger.debug("onPlayChatAudioEvent() called with: event = [$event]")
        Logger.error("onPlayChatAudioEvent: event position > " + event.position!!)
        Logger.error("onPlayChatAudioEvent: event Url Stream > " + event.url)
        checkStatusOfPlayer(event)
    }

    private fun prepareTopHeader(name: String) {
        findViewById<TextView>(R.id.textView_order_name).text = name
    }

    /**
     * post runs the scroll later on the main thread, so it uses the item count at that moment
     * rather than when it was called.
     */
    private fun scrollToLastMessage() {
        val scroller = chatRecyclerView
        scroller.post { scroller.scrollToPosition(mChatAdapter!!.itemCount - 1) }
    }

    private fun setUserId(uid: String) {
        userIdWithoutDomain = uid.replace("@support.example", "")
        userId = uid
    }

    /**
     * A normal order opens ChatActivity for that order. A WhatsApp order launches WhatsApp only
     * when the setting has loaded; otherwise this tap only requests the setting, and the user must
     * tap again.
     */
    fun onChatOrderClicked(order: ChatOrder) {
        if (!order.isWhatsAppChat) {
            val intent = Intent(this@CustomerSupportActivity, ChatActivity::class.java)
            intent.putExtra(ORDER_ID_KEY, order.orderId)
            intent.putExtra("source", source)
            startActivity(intent)
        } else if (viewModel.whatsAppSetting.value != null) {
            WhatsAppLauncher.launch(this@CustomerSupportActivity, "", source)
        } else {
            getWhatsAppSetting()
        }
    }

    private var firebaseToken = ""
    /**
     * Uses the selected country's database URL or the fixed default and gives that instance to the
     * view model, whose snapshot then arrives in onWhatsAppSnapShotReturn.
     */
    fun getWhatsAppSetting() {
        val url = viewModel.getCurrentSelectCountry()?.firebaseDatabaseUrl ?: "https://chat-database.example/"
        val db = FirebaseDatabase.getInstance(url)
        viewModel.setWhatsAppReference(db)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this@CustomerSupportActivity, R.layout.activity_chat_support)
        // The WhatsApp observers are attached before the setting is requested below.
        observeViewModelData()
        getWhatsAppSetting()
        message = intent.getStringExtra("MESSAGE")
        // The user id and token are read before the country observer below needs them.
        setUserId(getChatUserId())
        firebaseToken = getFirebaseToken()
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
        buttonWhatsApp = findViewById(R.id.button_whatsapp)
        bottomSheetLayout = findViewById(R.id.bottomsheet)
        bottomSheetLayout.setPeekOnDismiss(true)
        chatLayoutManager = LinearLayoutManager(this@CustomerSupportActivity, LinearLayoutManager.VERTICAL, false)
        chatRecyclerView.layoutManager = chatLayoutManager
        close = findViewById(R.id.imageView_close)
        close.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        buttonWhatsApp.setOnClickListener { onWhatsAppClicked() }

        // Shows the send button while the field has text and hides it when the field is empty.
        inputTextMsg.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.isNotEmpty()) {
                    if (sendMessageNow.visibility != View.VISIBLE) {
                        sendMessageNow.visibility = View.VISIBLE
                        // The bounce plays only when the button goes from hidden to shown, not on
                        // each keystroke.
                        val startAnimation = AnimationUtils.loadAnimation(this@CustomerSupportActivity, R.anim.bounce)
                        val interpolator = BounceInterpolator(0.1, 10.0)
                        startAnimation.interpolator = interpolator
                        sendMessageNow.startAnimation(startAnimation)
                    }
                } else {
                    if (sendMessageNow.visibility == View.VISIBLE) {
                        sendMessageNow.visibility = View.GONE
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })


        // Runs on every layout pass; while the keyboard is open it keeps the last message in view,
        // and it skips the scroll when no chat has loaded or the chat is empty.
        inputTextMsg.viewTreeObserver.addOnGlobalLayoutListener {
            val rootView = inputTextMsg.rootView
            val isShown = isKeyboardShown(rootView)
            if (isShown) {
                val mAdapter = mChatAdapter
                if (mAdapter != null) {
                    val totalItemCount = mAdapter.itemCount
                    if (totalItemCount > 0) {
                        chatRecyclerView.scrollToPosition(totalItemCount - 1)
                    }
                }
            }
        }
        if (intent.hasExtra(ORDER_ID_KEY)) {
            // Read before the country observer fires, because dataForChat chooses the chat from
            // this id.
            mOrderId = intent.extras!!.getString(ORDER_ID_KEY, "")
        }
        if (intent.hasExtra(OPEN_FROM_SPLASH)) {
            mOpenFromSplash = intent.extras!!.getBoolean(OPEN_FROM_SPLASH, false)
        }
        source = intent?.getStringExtra(ActivationKeys.SOURCE)

        /* for chat */
        viewModel.currentCountry.observe(this) { country ->
            val url = country?.firebaseDatabaseUrl ?: "https://chat-database.example/"
            // Each country update builds the database handle from that country's URL or the
            // default. It then fetches a token if the current one is blank or fails
            // TokenValidator, or else loads the chat at once. LiveData delivers only once the
            // activity is started, after the views above are bound.
            remoteDataBase = FirebaseDatabase.getInstance(url)
            if (firebaseToken.isBlank() || !TokenValidator.isValid(firebaseToken)) {
                firebaseTokenFromServer
            } else {
                dataForChat
            }
            viewModel.onChatScreenLoaded(source)
        }
        hideKeyboardFromShow()
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        // Marks the adapter prepared and hands the player to togglePlay, which starts playback.
        mediaPlayer!!.setOnPreparedListener { mp ->
            mChatAdapter!!.setAudioPrepare(true)
            togglePlay(mp)
        }
        // Clears all play flags so the next tap on this row prepares the stream again, and sets
        // the play icon on the row if it is visible.
        mediaPlayer!!.setOnCompletionListener {
            Logger.debug("checkStatusOfPlayer: Enter onCompletion, and currentAudioPlayPosition$currentAudioPlayPosition")
            mChatAdapter!!.setAudioPlay(false)
            mChatAdapter!!.setAudioPrepare(false)
            mChatAdapter!!.setAudioFinish(true)
            audioViewHolder = chatRecyclerView.findViewHolderForAdapterPosition(currentAudioPlayPosition) as AudioViewHolder?
            Logger.debug("run: mCurrentPosition audioViewHolder " + (audioViewHolder != null))
            if (mediaPlayer != null && audioViewHolder != null) {
                audioViewHolder!!.playStateImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_grey))
            }
        }
        // One button for two jobs: it uploads a pending recording, and it sends the typed text
        // otherwise.
        sendMessageNow.setOnClickListener(View.OnClickListener {
            if (isThereViceMessage) {
                sendRecordAudio()
            } else {
                Logger.debug("test  >  " + inputTextMsg.text)
                checkMessageTypetoSend()
            }
        })
        sendImageNow.setOnClickListener {
            hideKeyboardFromShow()
            showChooseImageDialog()
        }
        // The mic button goes through the permission request, and recording starts in that
        // callback.
        sendAudioNow.setOnClickListener { audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO) }
        stopRecordAudioImageView.setOnClickListener { stopRecordAudio() }
        deleteRecordAudioImageView.setOnClickListener { deleteRecordAudio() }
    }

    /**
     * Builds a new dialog on each call. Gallery goes straight to the picker; camera first asks for
     * CameraPermissions.permissions(). The safe calls skip an option the layout lacks.
     */
    private fun showChooseImageDialog() {
        var isVisible = false
        val dialog = Dialog(this@CustomerSupportActivity)
        dialog.setContentView(R.layout.dialog_choose_method_pic_image)
        val chooseFromGallery = dialog.findViewById<LinearLayout?>(R.id.choose_from_gallery)
        val takePhoto = dialog.findViewById<LinearLayout?>(R.id.take_photo)
        chooseFromGallery?.setOnClickListener(View.OnClickListener {
            pickSinglePictureLauncher.launch(Unit)
            dialog.dismiss()
            isVisible = false
        })
        takePhoto?.setOnClickListener(View.OnClickListener {
            cameraPermissionsLauncher.launch(CameraPermissions.permissions())
            dialog.dismiss()
            isVisible = false
        })
        if (!dialog.isShowing && !isVisible) {
            dialog.show()
            isVisible = true
        }
    }

    /**
     * Uploads the image bytes to chats/images/<random>.jpg, fetches the download URL, then pushes
     * a file message with the image's name, type, size and URL.
     */
    private fun showSelectedImage(selectedImageUri: Uri) {
        Logger.debug("showSelectedImage: selectedImageUri > $selectedImageUri")
        storageRef = storage.reference.child(FOLDER_STORAGE_CHAT).child(FOLDER_STORAGE_IMG)
        val chatModelFileModel = ChatModel()
        chatModelFileModel.sender_id = userId
        chatModelFileModel.message_type = "file"
        val data = FileBytesReader.readBytes(this@CustomerSupportActivity, selectedImageUri)
        // Bytes that cannot be read give a toast, and nothing is uploaded.
        if (data == null) {
            Toast.makeText(this, getString(R.string.Error_please_try_again_or_upload_another_image), Toast.LENGTH_SHORT).show()
            return
        }
        if (storageRef != null) {
            // A random UUID name keeps uploads from overwriting each other in the shared folder.
            val fileName = UUID.randomUUID().toString() + ".jpg"
            val uploadTask = storageRef!!.child(fileName).putBytes(data)
            uploadTask
                .addOnFailureListener { e -> Logger.error("onFailure sendFileFirebase " + e.message) }.addOnSuccessListener { taskSnapshot ->
                    Logger.info("onSuccess sendFileFirebase")
                    // Chains the download-URL request on the upload; a failed upload is only
                    // printed, and the URL is still requested.
                    uploadTask.continueWithTask { task: Task<UploadTask.TaskSnapshot?> ->
                        if (!task.isSuccessful) {
                            try {
                                throw task.exception!!
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        storageRef!!.child(fileName).downloadUrl
                    }.addOnCompleteListener { task: Task<Uri?> ->
                        if (task.isSuccessful) {
                            val downloadUrl = task.result
                            Logger.info("downloadUrl_image_$downloadUrl")
                            val chatModelfile = ChatModel()
                            chatModelfile.sender_id = userId
                            chatModelfile.message_type = "file"
                            val file = ChatModel.File()
                            file.file_name = fileName
                            // Content type and size come from the metadata of the upload snapshot.
                            file.file_type = taskSnapshot.metadata!!.contentType
                            file.file_size = taskSnapshot.metadata!!.sizeBytes
                            file.url = downloadUrl.toString()
                            chatModelfile.file = file
                            // The message goes under the messages node the last loader queried,
                            // in either chats or CustomerSupportChats.
                            query.ref.push().setValue(chatModelfile)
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

    override fun onDestroy() {
        super.onDestroy()

        // The progress loop is stopped before the player is released, so no later tick reads a
        // released player.
        mHandler.removeCallbacksAndMessages(null)
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
        }

        // for audio
        if (audioRecorder != null) {
            // A recorder that is still present was never stopped, so its unsent cached file is
            // deleted along with it.
            audioRecorder!!.stop()
            audioRecorder!!.reset()
            audioRecorder!!.release()
            if (audioSavePathInDevice != null && audioSavePathInDevice!!.exists()) {
                audioSavePathInDevice!!.delete()
            }

        }
        if (mChatAdapter != null) {
            // Ends the adapter's database listener for good; onStop only pauses it.
            mChatAdapter!!.stopListening()
        }
    }

    /**
     * Resumes the live chat updates and the EventBus delivery; onStop undoes both, so the two
     * calls stay paired.
     */
    override fun onStart() {
        super.onStart()
        // lunch chatAdapter
        if (mChatAdapter != null) {
            mChatAdapter!!.startListening()
        }
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        if (mChatAdapter != null) {
            mChatAdapter!!.stopListening()
        }
        EventBus.getDefault().unregister(this)
    }

    private fun observeViewModelData() {
        // The WhatsApp snapshot LiveData may be null, and then no snapshot observer is attached.
        viewModel.getLiveDataWhatsAppSetting?.observe(this, onWhatsAppSnapShotReturn())
        viewModel.whatsAppSetting.observe(this, onWhatsAppReady())
    }

    private fun getFirebaseToken(): String {
        // A token from the intent wins; otherwise the saved user's token is used.
        val intentFirebaseToken = intent.getStringExtra(FIREBASE_TOKEN_KEY)
        return intentFirebaseToken ?: LocaleProvider.getUserModel().firebaseToken
    }

    private fun getChatUserId(): String {
        // Falls back from the intent to the saved user id, and to an empty string when neither has
        // one.
        val intentCustomerId = intent.getStringExtra(USER_ID_KEY)
        return intentCustomerId ?: LocaleProvider.getUserModel().userId ?: ""
    }

    private fun onWhatsAppSnapShotReturn(): Observer<DataSnapshot> {
        return Observer {
            // A non-null snapshot is passed to setAllChatSetting, which fills whatsAppSetting for
            // onWhatsAppReady.
            if (it != null) {
                Logger.debug("onChangeAnnouncementCount >$it")
                viewModel.setAllChatSetting(it)
            }
        }
    }

    private fun onWhatsAppReady(): Observer<WhatsAppSetting> {
        // Puts the enabled flag from each new setting into the layout binding.
        return Observer { value ->
            binding.setWhatsAppEnabled(value.enabled)
        }
    }

    private fun onWhatsAppClicked() {
        // Reports the click, then opens WhatsApp with the current setting, which may still be
        // null, and the MESSAGE text.
        viewModel.onWhatsAppClicked(source)
        WhatsAppLauncher.openWithSetting(this, viewModel.whatsAppSetting.value, message)
    }


    //for audio record and send to storage of firebase
    // after recording is stopped ----> deleteRecordAudioImageView , sendAudioNow ,  and sendMessageNow
    private fun sendRecordAudio() {
        // The bar returns to idle before the upload starts; a failed upload brings back the
        // recorded state through restoreRecordedAudio.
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

    // upload voice message
    // Download the url and show it in the activity and
    // delete the present file in the cache after sent the ,message to the other people
    private fun uploadVoiceMessage() {
        // Uploads the cached recording to chats/audio/<random> and then fetches its download URL,
        // so the message that is pushed holds a link to the stored file.
        storageRef = storage.reference.child(FOLDER_STORAGE_CHAT).child(FOLDER_STORAGE_AUDIO)
        val audioFile = Uri.fromFile(audioSavePathInDevice)
        // Storage records audio/mpeg, while the chat message below is labelled audio/mp3.
        val metadata: StorageMetadata = StorageMetadata.Builder()
            .setContentType("audio/mpeg")
            .build()


        val chatModelFileModel = ChatModel()
        chatModelFileModel.sender_id = userId
        chatModelFileModel.message_type = "file"
        if (storageRef != null) {
            val audioName = UUID.randomUUID().toString()
            val uploadTask = storageRef!!.child(audioName).putFile(audioFile, metadata)
            uploadTask
                .addOnFailureListener { e ->
                    Logger.error("onFailure sendFileFirebase " + e.message)
                    // On a failed upload the cached file is kept, so pressing send again retries
                    // the same recording.
                    restoreRecordedAudio()
                }.addOnSuccessListener { taskSnapshot ->
                    Logger.info("onSuccess sendFileFirebase")
                    storageRef!!.child(audioName).downloadUrl
                        .addOnSuccessListener { uri ->
                            val chatModelfile = ChatModel()
                            chatModelfile.sender_id = userId
                            chatModelfile.message_type = "file"
                            val file = ChatModel.File()
                            file.file_name = audioName
                            file.file_type = "audio/mp3"
                            file.file_size = taskSnapshot.metadata!!.sizeBytes
                            file.url = uri.toString()
                            chatModelfile.file = file
                            query.ref.push().setValue(chatModelfile)
                                .addOnSuccessListener { scrollToLastMessage() }
                                .addOnCompleteListener { task1: Task<Void?> ->
                                    Logger.info("setValue complete")
                                    if (!task1.isSuccessful) {
                                        Logger.exception(task1.exception, "BUT IT FAILED")
                                    }
                                }
                            // Runs as soon as the message write has started, not after it
                            // finishes, and deletes the local file.
                            deleteRecordAudio()
                        }
                        .addOnFailureListener { restoreRecordedAudio() }
                }
        } else {
            Toast.makeText(this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show()
        }
    }

    private fun checkMessageTypetoSend() {
        // Nothing is sent when the field is empty or no chat has loaded. Text of only spaces is
        // sent as it is.
        if (inputTextMsg.text.toString().isNotEmpty() && ::query.isInitialized) {
            val chatModel = ChatModel()
            chatModel.message_text = inputTextMsg.text.toString()
            chatModel.sender_id = userId
            chatModel.message_type = "text"
            query.ref
                .push()
                .setValue(chatModel)
                .addOnSuccessListener { scrollToLastMessage() }
                .addOnCompleteListener { task2: Task<Void?> ->
                    Logger.info("setValue complete")
                    if (!task2.isSuccessful) {
                        Logger.exception(task2.exception, "BUT IT FAILED")
                    }
                }
            // The field is cleared right away without waiting for the write, and the text watcher
            // then hides the send button.
            inputTextMsg.setText("")
        }
    }

    private fun startRecordAudio() {
        try {
            Logger.debug("startRecordAudio() called")
            // Each recording gets a new random file in the cache folder.
            audioSavePathInDevice = File(cacheDir, UUID.randomUUID().toString() + ".mp3")
            audioRecorder = MediaRecorder()
            // MediaRecorder needs this order: source, output format, output file and encoder, then
            // prepare and start.
            audioRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            audioRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            audioRecorder!!.setOutputFile(audioSavePathInDevice?.absolutePath)
            audioRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            Logger.debug("recordAudio: AudioSavePathInDevice > AudioEncoder.AAC")
            try {
                audioRecorder!!.prepare()
                audioRecorder!!.start()
                // The bar switches to the recording state only after start has succeeded.
                inputTextMsg.visibility = View.GONE
                sendMessageNow.visibility = View.GONE
                sendAudioNow.visibility = View.GONE
                stopRecordAudioImageView.visibility = View.VISIBLE
                recordChronometer!!.visibility = View.VISIBLE
                deleteRecordAudioImageView.visibility = View.GONE
                // An English locale keeps the timer digits the same in every app language.
                recordChronometer!!.setTextLocale(Locale("en"))
                // Setting the base to now makes the timer count up from zero.
                recordChronometer!!.base = SystemClock.elapsedRealtime()
                recordChronometer!!.start()
            } catch (ise: IllegalStateException) {
                ise.printStackTrace()
                // A failed prepare or start releases the recorder and leaves the bar idle.
                releaseFailedRecorder()
            } catch (ioe: IOException) {
                ioe.printStackTrace()
                releaseFailedRecorder()
            }
        } catch (e: Exception) {
            // Setup errors before prepare are printed, and no recording begins.
            e.printStackTrace()
        }
    }

    /**
     * Setting the field to null makes onDestroy skip a recorder that was already released.
     */
    private fun releaseFailedRecorder() {
        audioRecorder?.release()
        audioRecorder = null
    }

    /**
     * Puts back the same state a successful stop leaves. With isThereViceMessage true, the next
     * send uploads the same file again.
     */
    private fun restoreRecordedAudio() {
        Toast.makeText(this, getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show()
        inputTextMsg.visibility = View.GONE
        sendMessageNow.visibility = View.VISIBLE
        sendAudioNow.visibility = View.GONE
        stopRecordAudioImageView.visibility = View.GONE
        recordChronometer!!.visibility = View.VISIBLE
        deleteRecordAudioImageView.visibility = View.VISIBLE
        isThereViceMessage = true
    }

    private fun stopRecordAudio() {
        Logger.debug("stopRecordAudioImageView() called")
        // stop() throws when nothing was recorded yet; the recording is then dropped.
        val stopped = try { audioRecorder!!.stop(); true } catch (e: RuntimeException) { e.printStackTrace(); false }
        // The recorder is released whether or not stop succeeded.
        audioRecorder!!.reset()
        audioRecorder!!.release()
        audioRecorder = null
        recordChronometer!!.stop()
        if (!stopped) return deleteRecordAudio()
        // Recorded state: the timer stays visible with its frozen length, and send or delete are
        // offered.
        inputTextMsg.visibility = View.GONE
        sendMessageNow.visibility = View.VISIBLE
        sendAudioNow.visibility = View.GONE
        stopRecordAudioImageView.visibility = View.GONE
        recordChronometer!!.visibility = View.VISIBLE
        deleteRecordAudioImageView.visibility = View.VISIBLE
        isThereViceMessage = true
    }


    private fun makeMsgSeen(snapshot: DataSnapshot) {
        try {
            val chatModel = snapshot.getValue(ChatModel::class.java)
            if (chatModel?.sender_id != null) {
                if (!chatModel.sender_id.equals(userId, ignoreCase = true)) {
                    seenReference = snapshot.ref.child("seen").child(userIdWithoutDomain)
                    Logger.info("seenReference > $seenReference")
                    seenReference.setValue(true).addOnCompleteListener { task: Task<Void?> ->
                        Logger.info("setValue complete")
                        if (!task.isSuccessful) {
                            Logger.exception(task.exception, "BUT IT FAILED")
                        }
                    }
                }
            }
        } catch (e: DatabaseException) {
            e.printStackTrace()
        }

    }
}
