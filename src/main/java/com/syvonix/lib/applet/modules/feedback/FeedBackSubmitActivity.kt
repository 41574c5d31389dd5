/*
 * Runs the feedback form where a user describes a problem of one of three kinds, attaches up to
 * four album images and optionally an app log, then submits it. onCreate resolves the applet
 * context, reads the type extras, binds the views and adapts the layout to the type. Chosen images
 * come back through uploadCallback and are uploaded one after another by uploadImage and
 * ImageUploadCallback, which insert each result into selectedItems ahead of the add tile. On
 * submit the text is checked and an optional log zip is uploaded by prepareLogUpload.
 * submitFeedback then builds a FeedbackReq and sends it through NetDiskManager, with the
 * submitting flag blocking a second send.
 */
package com.syvonix.lib.applet.modules.feedback

import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.bridge.ApiCallbackWrapper
import com.syvonix.lib.applet.appletdir.AppletStoreDirProvider
import com.syvonix.lib.applet.common.adapter.MultiTypeListAdapter
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.main.FinContext
import com.syvonix.lib.applet.main.appId
import com.syvonix.lib.applet.main.startFeedBackCombineHintActivity
import com.syvonix.lib.applet.main.startFeedBackSubmitSuccessActivity
import com.syvonix.lib.applet.main.startMediaViewerActivity
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback
import com.syvonix.lib.applet.modules.common.getAndroidSystemVersion
import com.syvonix.lib.applet.modules.feedback.chooser.FeedbackImageCallback
import com.syvonix.lib.applet.modules.feedback.chooser.FeedbackUploadFile
import com.syvonix.lib.applet.modules.feedback.chooser.FeedbackUploader
import com.syvonix.lib.applet.modules.imageloader.loadImage
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData
import com.syvonix.lib.applet.netdisk.NetDiskManager
import com.syvonix.lib.applet.netdisk.UploadResponse
import com.syvonix.lib.applet.page.view.NavigationBar
import com.syvonix.lib.applet.rest.model.FeedbackReq
import com.syvonix.lib.applet.utils.AsyncTaskUtils
import com.syvonix.lib.applet.utils.EncryptUtils
import com.syvonix.lib.applet.utils.getVersionName
import com.syvonix.lib.applet.widget.LoadingDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * 提交反馈页面
 */
internal class FeedBackSubmitActivity : BaseFeedBackActivity() {

    private lateinit var feedbackType: String
    private var subType = ""

    private lateinit var appId: String

    /**
     * Falls back to the default context when none is registered for appId. Being lazy, it is first
     * evaluated by the check in onCreate after appId is assigned; reading it earlier would hit the
     * uninitialized lateinit appId.
     */
    private val finContextLazy = lazy { FinAppEnv.getFinContext(appId) ?: FinAppEnv.getFinContext() }
    /**
     * First read in parseIntentExtras, which runs only after onCreate has confirmed that a context
     * exists.
     */
    private val appConfigLazy = lazy { finContextOrNull?.appConfig!! }
    /**
     * Only used to give the media viewer a writable directory when previewing images.
     */
    private val storeDirLazy = lazy { AppletStoreDirProvider.createByAppConfig(this, appConfig) }

    private lateinit var navigationBar: NavigationBar

    private lateinit var combineHint: TextView
    private lateinit var comDesc: TextView

    private lateinit var logCheck: CheckBox

    private lateinit var typeTitle: TextView

    private lateinit var questionImgs: RecyclerView

    private lateinit var subtypeTitle: TextView

    private lateinit var contentEdit: EditText

    private lateinit var imgTitle: TextView
    private lateinit var imgCount: TextView

    private lateinit var appInfoLayout: View

    private lateinit var allowPlatformLayout: View
    private lateinit var appIcon: ImageView
    private lateinit var appName: TextView

    private lateinit var allowCheck: CheckBox

    private lateinit var contactEdit: EditText

    private lateinit var contentCount: TextView
    private lateinit var contactCount: TextView

    private lateinit var submitButton: TextView

    /**
     * Set when a submission starts and cleared only when it fails; on success the activity is
     * finished instead.
     */
    private var submitting = false
    /**
     * Holds the log-zip task so onDestroy can cancel it; the task clears it itself in onComplete.
     */
    private var uploadTask: AsyncTask<*, *, *>? = null
    private var loadingDialog: LoadingDialog? = null

    private var uploader: FeedbackUploader? = null

    private var questionType: FeedBackQuestionType? = null

    private val adapter = MultiTypeListAdapter()

    /**
     * Tile item that opens the image chooser. The list starts with only this tile, and uploaded
     * images are inserted before it.
     */
    private val addItem = FeedbackQuestionImg()
    private val selectedItems = mutableListOf(addItem)

    private val maxImages = 4
    /**
     * Counts only real images, so the add tile is ignored; for example [img, img, addItem] gives
     * 2.
     */
    private val selectedImageCount get() = selectedItems.count { it.isImg }

    private var uploadCallback: ICallback =
        object : FeedbackImageCallback(this, maxImages) {
            override fun onFilesChosen(files: List<FeedbackUploadFile>, exceedMaxImg: Boolean) {
                if (exceedMaxImg) {
                    showToast(getString(R.string.fin_applet_fdbk_report_img_choose_limit))
                }

                // The size warning is shown only when the count warning was not, so the user sees
                // at most one toast per pick.
                if (!exceedMaxImg && files.any { it.isOversize }) {
                    showToast(getString(R.string.fin_applet_fdbk_report_four_most_one_10mb))
                }

                // Oversized files are dropped and the rest are uploaded in order from index 0. The
                // loading dialog is closed by the last successful upload or by any failure.
                val fileList = files.filter { !it.isOversize }.map { it.file }
                if (fileList.isEmpty()) return

                showLoadingDialog(R.string.fin_applet_fdbk_report_img_uploading)

                uploadImage(fileList, 0)
            }

            override fun onResult(result: JSONObject) {

            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        appId = intent.appId ?: ""
        // Reading finContextOrNull here triggers the lazy lookup. The page closes when there is no
        // appId or no context.
        if (appId.isEmpty() || finContextOrNull == null) {
            finish()
            return
        }

        // Order matters: setupViews reads the fields set by parseIntentExtras and the views bound
        // by initView.
        setContentView(R.layout.fin_applet_activity_feedback_submit)
        parseIntentExtras()
        initView()
        setupViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The uploader handles the picker result and reports the chosen files to uploadCallback.
        uploader?.onActivityResult(requestCode, resultCode, data, uploadCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a running log-zip task and closes any dialog so it does not outlive the window.
        uploadTask?.cancel(true)
        uploadTask = null
        dismissLoadingDialog()
    }

    private fun parseIntentExtras() {
        feedbackType = intent.getStringExtra("QUESTION_TYPE") ?: ""
        subType = intent.getStringExtra("QUESTION_SUB_TYPE_KEY") ?: ""
        if (feedbackType != "proSuggestion") {
            // valueOf throws IllegalArgumentException when subType is not a FeedBackQuestionType
            // constant name, including the empty default. So every type other than proSuggestion
            // must carry a valid sub type extra.
            questionType = FeedBackQuestionType.valueOf(subType)
        }

        // Created after the context check, because it needs finContext and appConfig.
        uploader = FeedbackUploader(this, finContext, appConfig)
    }

    private fun initView() {
        navigationBar = findViewById(R.id.navigationBar)
        questionImgs = findViewById(R.id.rv_question_imgs)
        typeTitle = findViewById(R.id.tv_type_title)
        appInfoLayout = findViewById(R.id.ll_app_info)
        allowPlatformLayout = findViewById(R.id.ll_allow_platform)
        appIcon = findViewById(R.id.iv_app_icon)
        appName = findViewById(R.id.tv_app_name)
        subtypeTitle = findViewById(R.id.tv_subtype_title)
        contentEdit = findViewById(R.id.et_content)
        contentCount = findViewById(R.id.tv_content_count)
        imgCount = findViewById(R.id.tv_img_count)
        contactEdit = findViewById(R.id.et_contact)
        contactCount = findViewById(R.id.tv_contact_count)
        allowCheck = findViewById(R.id.cb_allow)
        combineHint = findViewById(R.id.tv_combine_hint)
        submitButton = findViewById(R.id.btnSubmit)
        imgTitle = findViewById(R.id.tv_img_title)
        comDesc = findViewById(R.id.tv_com_desc)
        logCheck = findViewById(R.id.cb_log)
    }

    private fun setupViews() {
        var titleRes = R.string.fin_applet_fdbk_abnormal_function
        // The log checkbox appears only when logging is enabled and the applet has log files;
        // shouldAttachLog checks the same condition.
        logCheck.visibility = if (hasLogFiles) View.VISIBLE else View.GONE
        contentEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 240, for example 12/240.
                contentCount.text = "${s?.length ?: 0}/240"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        contactEdit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // setText below fires this watcher again, so the characters outside the
                // single-byte range are removed one per call until none remain. For example,
                // pasting "ab中c" becomes "abc" with the cursor at 2. The counter reads contactEdit
                // rather than s, so it shows the length after any removal.
                if (s != null && s.isNotEmpty()) {
                    // 联系方式只允许单字节字符，删除第一个不符合的字符
                    val match = Regex("[^\\x00-\\xff]").find(s)
                    if (match != null) {
                        val index = match.range.first
                        val text = s.toString()
                        val newText = text.substring(0, index) + text.substring(index + 1, text.length)
                        contactEdit.setText(newText)
                        contactEdit.setSelection(index)
                        showToast(getString(R.string.fin_applet_fdbk_report_contact_rule_limit))
                    }
                }
                contactCount.text = "${contactEdit.text.length}/30"
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        combineHint.setOnClickListener {
            // 500ms 内禁止重复点击
            combineHint.isClickable = false
            startFeedBackCombineHintActivity(appId)
            combineHint.postDelayed({ combineHint.isClickable = true }, 500L)
        }
        submitButton.setOnClickListener {
            // 500ms 内禁止重复点击
            submitButton.isClickable = false
            val content = contentEdit.text.toString()
            // Suggestions and dysfunction reports need at least 10 characters, so 9 characters
            // shows a toast. Any other type, such as a complaint, needs non-empty text and at
            // least one uploaded image.
            val errorRes = when (feedbackType) {
                "proSuggestion" ->
                    if (content.length < 10) R.string.fin_applet_fdbk_report_suggestion_not_less_than_10_words else null
                "dysfunction" ->
                    if (content.length < 10) R.string.fin_applet_fdbk_report_description_not_less_than_10_words else null
                else -> when {
                    content.isEmpty() -> R.string.fin_applet_fdbk_report_content_hint
                    selectedImageCount < 1 -> R.string.fin_applet_fdbk_report_need_evidence_img
                    else -> null
                }
            }
            if (errorRes != null) {
                showToast(getString(errorRes))
            } else if (!submitting) {
                submitting = true
                // prepareLogUpload reports the uploaded log id, or an empty string on any failure,
                // so submission always continues.
                if (shouldAttachLog) {
                    prepareLogUpload(object : FinSimpleCallback<String>() {
                        override fun onSuccess(result: String) {
                            super.onSuccess(result)
                            submitFeedback(result)
                        }
                    })
                } else {
                    submitFeedback()
                }
            }
            // Re-enables the button 500 ms after every tap, whatever the validation result.
            submitButton.postDelayed({ submitButton.isClickable = true }, 500L)
        }
        // Lays out the page per type. A type other than these three keeps the layout defaults and
        // the initial title.
        when (feedbackType) {
            "proSuggestion" -> {
                appInfoLayout.visibility = View.GONE
                comDesc.visibility = View.GONE
                allowPlatformLayout.visibility = View.GONE
                submitButton.isEnabled = true
                titleRes = R.string.fin_applet_fdbk_product_suggestions
                typeTitle.text = ""
                // Suggestions have no type line, so the title is hidden by clearing its text and
                // height.
                typeTitle.setHeight(0)
                subtypeTitle.text = getString(titleRes)
                contentEdit.hint = getString(R.string.fin_applet_fdbk_report_content_hint2)
                imgTitle.text = getString(R.string.fin_applet_fdbk_report_combine_pic_no_need)
            }
            "complaint" -> {
                appInfoLayout.visibility = View.VISIBLE
                comDesc.visibility = View.VISIBLE
                allowPlatformLayout.visibility = View.VISIBLE
                submitButton.isEnabled = false
                // A complaint can be submitted only while the allow checkbox stays checked.
                allowCheck.setOnCheckedChangeListener { _, isChecked ->
                    submitButton.isEnabled = isChecked
                }
                titleRes = R.string.fin_applet_fdbk_complaint_and_report
                typeTitle.text = getString(R.string.fin_applet_fdbk_report_obj_title)
                questionType?.let {
                    subtypeTitle.text = getString(it.titleRes)
                }
                contentEdit.hint = getString(R.string.fin_applet_fdbk_report_content_hint)
                imgTitle.text = getString(R.string.fin_applet_fdbk_report_combine_pic_must)
                // Complaints show the reported applet's avatar and title from its context.
                loadImage(this, appIcon, finContext.finAppInfo.appAvatar)
                appName.text = finContext.finAppInfo.appTitle
            }
            "dysfunction" -> {
                appInfoLayout.visibility = View.GONE
                comDesc.visibility = View.GONE
                allowPlatformLayout.visibility = View.GONE
                submitButton.isEnabled = true
                titleRes = R.string.fin_applet_fdbk_abnormal_function
                typeTitle.text = getString(R.string.fin_applet_fdbk_abnormal_function)
                questionType?.let {
                    subtypeTitle.text = getString(it.titleRes)
                }
                contentEdit.hint = getString(R.string.fin_applet_fdbk_report_content_hint2)
                imgTitle.text = getString(R.string.fin_applet_fdbk_report_combine_pic_no_need)
            }
        }
        navigationBar.setTitle(getString(titleRes))
        questionImgs.layoutManager = GridLayoutManager(this, 3)
        // The first lambda handles taps and the second handles deletes. Tapping an image previews
        // it, and tapping the tile opens the chooser. A delete re-adds the tile when four images
        // had filled every slot: [i,i,i,i] minus one gives [i,i,i], which becomes [i,i,i,add].
        adapter.register(
            FeedbackQuestionImg::class.java,
            ImageAdapter(this, {
                if (it.isImg) {
                    previewImages(it)
                } else {
                    chooseImages()
                }
            }, {
                if (it.isImg) {
                    selectedItems.remove(it)
                    // 图片数量低于上限时重新显示添加按钮
                    if (selectedItems.size == 3 && !selectedItems.contains(addItem)) {
                        selectedItems.add(addItem)
                    }
                    adapter.notifyDataSetChanged()
                    updateImageCount()
                }
            })
        )
        adapter.setItems(selectedItems)
        questionImgs.adapter = adapter
    }

    private fun chooseImages() {
        val params = JSONObject()
        val sourceType = JSONArray()
        sourceType.put("album")
        params.put("sourceType", sourceType)
        val sizeType = JSONArray()
        sizeType.put("compressed")
        sizeType.put("original")
        params.put("sizeType", sizeType)
        // Requests only the free slots; with one image selected, count is 3.
        params.put("count", maxImages - selectedImageCount)
        params.put("appId", appId)
        // ApiCallbackWrapper sends the chooser result to uploadCallback.onFilesChosen.
        uploader?.callApi("chooseImage", params, ApiCallbackWrapper(this, uploadCallback))
    }

    /**
     * Non-null view of the context, valid only after onCreate's check has passed.
     */
    private val finContext: FinContext get() = finContextOrNull!!
    private val finContextOrNull: FinContext? by finContextLazy
    private val appConfig: AppConfig by appConfigLazy
    private val storeDirProvider: AppletStoreDirProvider by storeDirLazy
    private val hasLogFiles: Boolean
        get() = FLog.isEnableLog() && !FLog.getLogFiles(appId).isNullOrEmpty()

    private val shouldAttachLog: Boolean get() = hasLogFiles && logCheck.isChecked

    private fun updateImageCount() {
        // The divisor matches maxImages.
        imgCount.text = "$selectedImageCount/4"
    }

    private fun showLoadingDialog(textId: Int) {
        // Closes any earlier dialog first, so at most one is shown.
        dismissLoadingDialog()
        loadingDialog = LoadingDialog(this, appConfig)
            .setMessage(textId)
        loadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun submitFeedback(logUrl: String = "") {
        // The contact text is encrypted before it is placed in the request.
        val contactInfo = EncryptUtils.encrypt(contactEdit.text.toString(), "YOUR_CONTACT_ENCRYPT_KEY")
        // Empty for suggestions, because questionType is set only for other types.
        val problemType = questionType?.value ?: ""
        val problemDesc = contentEdit.text.toString()
        // Sends only images whose upload returned a non-empty id, joined by commas, for example
        // "a1,b2".
        val imageUrls = selectedItems.filter { it.isImg && it.id.isNotEmpty() }
            .joinToString(",") { it.id }

        // The arguments are positional, so their order must match the FeedbackReq constructor.
        val req = FeedbackReq(
            feedbackType,
            problemType,
            problemDesc,
            imageUrls, appId,
            finContext.finAppInfo.appTitle,
            getVersionName() ?: "",
            finContext.finAppInfo.appVersion,
            "2.49.11",
            getAndroidSystemVersion(),
            Build.BRAND,
            Build.MODEL,
            contactInfo,
            logUrl
        )
        // Both outcomes are posted to the UI thread before touching views. Success opens the
        // result page and closes all feedback pages; failure shows a toast and clears submitting
        // so the user can retry.
        NetDiskManager.getInstance()
            .submitFeedback(
                finContext.finAppInfo.finStoreConfig,
                req,
                {
                    runOnUiThread {
                        startFeedBackSubmitSuccessActivity(appId, feedbackType)
                        BaseFeedBackActivity.finishAll()
                    }
                }, { _ ->
                    runOnUiThread {
                        showToast(getString(R.string.fin_applet_service_exception_message))
                        submitting = false
                    }
                }
            )
    }

    private fun showToast(toastText: String, position: Int = Gravity.CENTER) {
        // Builds a toast from a custom layout, centered by default, shown for the long duration.
        val toast = Toast(this)
        val inflate = LayoutInflater.from(this).inflate(
            R.layout.fin_applet_feedback_toast_view,
            null
        )
        val textView = inflate.findViewById<TextView>(R.id.toast_text)
        textView.text = toastText
        toast.view = inflate
        toast.setGravity(position, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }

    /**
     * 上传反馈日志
     */
    private fun prepareLogUpload(callback: FinCallback<String>) {
        // Runs in the background and zips this applet's logs into log-<yyyy-MM-dd>.zip in the
        // app's external files directory. A file with the same name is deleted and recreated, so
        // same-day submissions reuse one path. Returns null when zipping fails.
        uploadTask = AsyncTaskUtils.doAsync {
            val created = Date()
            val timeFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val dateTime = timeFormat.format(created)
            val zipName = "log-$dateTime"
            val logZip = File(getExternalFilesDir(null), "$zipName.zip")
            if (!logZip.exists()) {
                logZip.createNewFile()
            } else {
                logZip.delete()
                logZip.createNewFile()
            }
            if (FLog.zipCurrentAppLogFile(appId, logZip)) {
                return@doAsync logZip
            } else {
                return@doAsync null
            }
        }.onSuccess { file: File? ->
            if (file == null) {
                callback.onSuccess("")
                return@onSuccess
            }

            // The zip is deleted after both success and failure of the upload. A failure still
            // continues with an empty id, and both paths resume on the UI thread.
            NetDiskManager.getInstance()
                .compatUploadFile(
                    this@FeedBackSubmitActivity,
                    finContext.finAppInfo.finStoreConfig,
                    file,
                    object : FinSimpleCallback<UploadResponse>() {
                        override fun onSuccess(result: UploadResponse) {
                            file.delete()
                            runOnUiThread {
                                callback.onSuccess(result.id.orEmpty())
                            }
                        }

                        override fun onError(code: Int, error: String?) {
                            FLog.e(TAG, "upload file failed, code: $code msg: $error")
                            file.delete()
                            runOnUiThread { callback.onSuccess("") }
                        }
                    })
        }.onError(
            UploadErrorHandler(callback)
        ).onComplete {
            // Drops the reference once the task ends, so onDestroy has nothing to cancel.
            this.uploadTask = null
        }.execute()
    }

    /**
     * Turns any error thrown by the zip task into an empty log id, so submission goes on without a
     * log.
     */
    class UploadErrorHandler(private val callback: FinCallback<String>) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            callback.onSuccess("")
        }
    }

    /**
     * 上传临时图片
     */
    private fun uploadImage(
        files: List<File>,
        index: Int,
        callback: FinCallback<String>? = null
    ) {
        // An empty list or a past-the-end index ends the chain without uploading.
        if (files.isEmpty() || index >= files.size) {
            return
        }
        val file = files[index]
        NetDiskManager.getInstance()
            .compatUploadFile(
                this, finContext.finAppInfo.finStoreConfig, file,
                ImageUploadCallback(this, index, files, callback, file)
            )
    }

    /**
     * Carries the position and the whole list, so a success can start the next file; this way
     * files upload one at a time, in order.
     */
    class ImageUploadCallback(
        private val activity: FeedBackSubmitActivity,
        private val index: Int,
        private val files: List<File>,
        private val callback: FinCallback<String>?,
        private val file: File
    ) : FinSimpleCallback<UploadResponse>() {
        override fun onSuccess(result: UploadResponse) {
            // Posted to the UI thread because it changes the adapter's list.
            activity.runOnUiThread(UploadSuccessRunnable(this, result))
        }

        override fun onError(code: Int, error: String?) {
            FLog.e(TAG, "upload image failed, code: $code msg: $error")
            activity.runOnUiThread(UploadFailureRunnable(this))
        }

        class UploadSuccessRunnable(
            private val parent: ImageUploadCallback,
            private val response: UploadResponse
        ) : Runnable {
            override fun run() {
                // After the last file, closes the dialog and reports completion; the chooser path
                // passes no callback.
                if (parent.index == parent.files.size - 1) {
                    parent.activity.dismissLoadingDialog()
                    parent.callback?.onSuccess("OK")
                }

                // Inserts before the trailing tile. [add] (size 1) becomes [new, add]. [i,i,i,add]
                // (size 4, equal to maxImages) has the tile removed at 3 and then gets new at 3,
                // giving [i,i,i,new] with no tile.
                val index = parent.activity.selectedItems.size

                // 已达上限时用新图片替换末尾的添加按钮
                if (index == parent.activity.maxImages) {
                    parent.activity.selectedItems.removeAt(index - 1)
                }
                parent.activity.selectedItems.add(
                    index - 1,
                    FeedbackQuestionImg(parent.file.absolutePath, response.id.orEmpty(), true)
                )

                parent.activity.adapter.notifyDataSetChanged()

                parent.activity.updateImageCount()

                // Starts the next upload only after this one has been applied to the list.
                if (parent.files.size > parent.index + 1) {
                    parent.activity.uploadImage(parent.files, parent.index + 1, parent.callback)
                }
            }
        }

        class UploadFailureRunnable(private val parent: ImageUploadCallback) : Runnable {
            override fun run() {
                // Any failure closes the dialog, reports the failed index as the error code and
                // stops the chain, so later files are not uploaded.
                parent.activity.dismissLoadingDialog()
                parent.callback?.onError(parent.index, "")
                parent.activity.showToast(
                    parent.activity.getString(R.string.fin_applet_fdbk_report_upload_img_fail)
                )
            }
        }
    }

    /**
     * 跳转到图片预览页面显示已选择的图片
     */
    private fun previewImages(item: FeedbackQuestionImg) {
        // Only real images are previewed. Since the tile always sits last, an image's position in
        // selectedItems equals its position in this filtered list, so index points at the tapped
        // image.
        val mediaDataList = selectedItems.filter { it.isImg }.map {
            MediaViewerData(1, it.imgPath, true)
        }
        val mediaViewerDataList = ArrayList<MediaViewerData>(mediaDataList)
        val index = selectedItems.indexOf(item)
        startMediaViewerActivity(
            appId,
            mediaViewerDataList,
            index,
            storeDirProvider.getDirForWrite().absolutePath
        )
    }

    companion object {
        /**
         * Tag used by the upload error logs in this class.
         */
        private const val TAG = "FeedBackSubmitActivity"
    }

}
