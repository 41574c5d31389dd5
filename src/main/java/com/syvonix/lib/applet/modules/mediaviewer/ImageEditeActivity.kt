/*
 * Shows a decoded image, lets the user crop or rotate it, and returns the result as a JPEG saved
 * in a cache directory, reporting its path and size to the caller through the activity result.
 * Intent extras supply the source path, cache directory, app id, crop mode and crop ratio, and
 * initData decodes the bitmap and wires every button. Two panels alternate: a preview
 * (llImageShow) and an editor (llImageEdit). In fixed-crop mode the editor opens at once and its
 * confirm saves directly. In free mode, confirm sends the crop back to the preview and the top
 * Done button saves it. initView must run before initData, because the listeners use the lateinit
 * views it assigns.
 */
package com.syvonix.lib.applet.modules.mediaviewer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.main.appId
import com.syvonix.lib.applet.modules.base.BaseActivity
import com.syvonix.lib.applet.modules.ext.enableDisplayCutout
import com.syvonix.lib.applet.modules.ext.hideStatusBar
import com.syvonix.lib.applet.modules.ext.nullToEmpty
import com.syvonix.lib.applet.modules.ext.showStatusBar
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.HashUtils
import com.syvonix.lib.applet.widget.PictureClipPreview
import com.syvonix.lib.applet.widget.PictureClipView
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import java.io.File

@Instrumented
class ImageEditeActivity : BaseActivity() {

    private lateinit var llImageShow: View
    private lateinit var ivImageShow: PictureClipPreview
    private lateinit var tvCancel: View
    private lateinit var ivEdit: View
    private lateinit var tvDone: View
    private lateinit var llImageEdit: View
    private lateinit var imageClip: PictureClipView
    private lateinit var ivReset: ImageView
    private lateinit var ivRotate: View
    private lateinit var ivCancel: View
    private lateinit var ivDone: View
    /**
     * Set to true once the editor's confirm accepts a crop in free mode, and never set back to
     * false. After that, reopening the editor keeps imageClip's current state instead of reloading
     * the original bitmap.
     */
    private var isClipEdited = false

    companion object {
        private const val TAG = "ImageEditeActivity"

        const val EXTRA_FILE_PATH = "filePath"
        const val EXTRA_IMG_FILE_CACHE_DIR = "imgFileCacheDir"
        const val EXTRA_TEMP_FILE_PATH = "tempFilePath"
        const val EXTRA_FILE_ABSOLUTE_PATH = "absolutePath"
        const val EXTRA_IMAGE_WITH = "imageWith"
        const val EXTRA_IMAGE_HEIGHT = "imageHeight"
        const val EXTRA_IMG_EDITE_MODE = "imgEditeMode"
        const val EXTRA_IMG_CROP_SCALE = "imgCropScale"


        const val EDITE_FIXED_SIZE_16X9 = "16:9"
        const val EDITE_FIXED_SIZE_9X16 = "9:16"
        const val EDITE_FIXED_SIZE_4X3 = "4:3"
        const val EDITE_FIXED_SIZE_3X4 = "3:4"
        const val EDITE_FIXED_SIZE_5X4 = "5:4"
        const val EDITE_FIXED_SIZE_4X5 = "4:5"
        const val EDITE_FIXED_SIZE_1X1 = "1:1"

        /**
         * These are the ratio strings that initData maps to setClipScale width and height pairs.
         * For example, "4:3" becomes setClipScale(4, 3).
         */
        val supportFixedSize = listOf(
            EDITE_FIXED_SIZE_16X9,
            EDITE_FIXED_SIZE_9X16,
            EDITE_FIXED_SIZE_4X3,
            EDITE_FIXED_SIZE_3X4,
            EDITE_FIXED_SIZE_5X4,
            EDITE_FIXED_SIZE_4X5,
            EDITE_FIXED_SIZE_1X1
        )
        /**
         * Compared with the EXTRA_IMG_EDITE_MODE extra. Any other value, including a missing
         * extra, gives the free-crop flow.
         */
        const val EDITE_MODE_FIXED_CROP = "fixedCrop"
        const val EDITE_MODE_UNFIXED_CROP = "unFixedCrop"

    }

    override fun initStatusBarStyle() = BaseActivity.StatusBarStyle.DEFAULT

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flags are applied before super.onCreate and setContentView, so the layout is
        // created with the status bar already translucent and hidden.
        configStatusBar()
        super.onCreate(savedInstanceState)
        // Both the target SDK and the running device must be API 35 or newer. On those builds,
        // turning off enforced contrast keeps the system from drawing a scrim behind the
        // navigation bar over the bottom controls.
        if (applicationInfo.targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.isNavigationBarContrastEnforced = false
        }
        setContentView(R.layout.fin_applet_activity_image_edite)
        initView()
        initData()
    }

    private fun configStatusBar() {
        enableDisplayCutout()
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        hideStatusBar()
    }

    private fun initView() {
        //根据系统窗口边距调整底部控制栏、取消按钮和编辑区域的位置
        val tvCancel: TextView = findViewById(R.id.tv_cancel)
        // The original start margin is captured once, so each insets pass adds the inset to the
        // base value instead of stacking. For example, a base of 16 with a left inset of 48 gives
        // 64 on every pass, not 112 on the second.
        val layoutParams = tvCancel.layoutParams
        var marginStart = 0
        var cancelLp: ViewGroup.MarginLayoutParams? = null
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            cancelLp = layoutParams
            marginStart = cancelLp.marginStart
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<RelativeLayout>(R.id.rl_control), object :
            OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
                val left: Int = insets.systemWindowInsetLeft
                val right: Int = insets.systemWindowInsetRight
                val bottom: Int = insets.systemWindowInsetBottom
                // Top padding is kept, while left, right and bottom follow the system insets, so
                // the control bar clears the navigation bar and side cutouts.
                v.setPadding(left, v.paddingTop, right, bottom)
                cancelLp?.let {
                    it.leftMargin = marginStart + left
                    val cancelView = findViewById<TextView>(R.id.tv_cancel)
                    // Reassigning the layout params is what makes the view apply the changed
                    // margin.
                    cancelView.layoutParams = cancelLp
                }
                val llImageEdit = findViewById<RelativeLayout>(R.id.ll_image_edit)
                llImageEdit.setPadding(left, llImageEdit.paddingTop, right, bottom)
                // The insets are returned unconsumed, so other views can still react to them.
                return insets
            }
        })
        llImageShow = findViewById(R.id.ll_image_show)
        ivImageShow = findViewById(R.id.iv_image_show)
        this.tvCancel = findViewById(R.id.tv_cancel)
        ivEdit = findViewById(R.id.iv_edit)
        this.tvDone = findViewById(R.id.tv_done)
        llImageEdit = findViewById(R.id.ll_image_edit)
        imageClip = findViewById(R.id.image_clip)
        ivReset = findViewById(R.id.iv_reset)
        ivRotate = findViewById(R.id.iv_rotate)
        ivCancel = findViewById(R.id.iv_cancel)
        ivDone = findViewById(R.id.iv_done)

        // ivReset's selected state marks whether the editor has unsaved changes. Reset clears it,
        // while rotate and touch set it.
        ivReset.setOnClickListener {
            imageClip.reset()
            ivReset.isSelected = false
        }
        ivRotate.setOnClickListener {
            imageClip.rotate()
            ivReset.isSelected = true
        }
        // Returning false lets imageClip still handle the gesture itself. This listener only flags
        // that a change may have happened.
        imageClip.setOnTouchListener { _, _ ->
            ivReset.isSelected = true
            false
        }
    }

    private fun initData() {
        //文件路径
        val filePath = intent.getStringExtra(EXTRA_FILE_PATH).orEmpty()
        //存储目录
        val cacheDir = intent.getStringExtra(EXTRA_IMG_FILE_CACHE_DIR).orEmpty()
        //AppId
        val appId = intent.appId.nullToEmpty()
        val isFixedCrop = intent.getStringExtra(EXTRA_IMG_EDITE_MODE).orEmpty() == EDITE_MODE_FIXED_CROP
        val cropScale = intent.getStringExtra(EXTRA_IMG_CROP_SCALE).orEmpty()
        // If any required extra is missing, the method returns before any listener is attached,
        // leaving the screen empty. Only the back key then leaves, with the default canceled
        // result.
        if (filePath.isEmpty() || appId.isEmpty() || cacheDir.isEmpty()) {
            return
        }
        // 初始化图片对象
        val orgBitmap = BitmapFactoryInstrumentation.decodeFile(filePath)
        // decodeFile yields null for an unreadable or non-image file, which takes the same silent
        // early exit.
        if (orgBitmap == null) {
            return
        }
        //如果是固定尺寸裁剪直接进入 图片编辑页面
        if (isFixedCrop) {
            llImageShow.visibility = View.GONE
            llImageEdit.visibility = View.VISIBLE
            imageClip.setBitmapResource(orgBitmap)
            // A ratio string that matches no branch leaves imageClip's crop ratio unchanged.
            when (cropScale) {
                EDITE_FIXED_SIZE_16X9 ->
                    imageClip.setClipScale(16, 9)
                EDITE_FIXED_SIZE_9X16 ->
                    imageClip.setClipScale(9, 16)
                EDITE_FIXED_SIZE_4X3 ->
                    imageClip.setClipScale(4, 3)
                EDITE_FIXED_SIZE_3X4 ->
                    imageClip.setClipScale(3, 4)
                EDITE_FIXED_SIZE_5X4 ->
                    imageClip.setClipScale(5, 4)
                EDITE_FIXED_SIZE_4X5 ->
                    imageClip.setClipScale(4, 5)
                EDITE_FIXED_SIZE_1X1 ->
                    imageClip.setClipScale(1, 1)
            }
        } else {
            ivImageShow.setBitmapResource(orgBitmap)
        }
        // The last crop accepted in free mode is held here. The ivDone and tvDone closures share
        // this local, so tvDone saves exactly what the preview shows.
        var acceptedClip: Bitmap? = null
        ivEdit.setOnClickListener {
            llImageShow.visibility = View.GONE
            llImageEdit.visibility = View.VISIBLE
            // The original is loaded into the editor only until a crop has been accepted, so later
            // edits start from the editor's existing state.
            if (!isClipEdited) {
                imageClip.setBitmapResource(orgBitmap)
            }
        }
        tvCancel.setOnClickListener {
            cancelEdite()
        }
        ivCancel.setOnClickListener {
            // The preview's own state is reset on every cancel, in either mode.
            ivImageShow.reset()
            if (isFixedCrop) {
                cancelEdite()
            } else {
                llImageShow.visibility = View.VISIBLE
                llImageEdit.visibility = View.GONE
                ivReset.isSelected = false
                // Leaving the editor resets imageClip but keeps acceptedClip and isClipEdited.
                // Done therefore still saves any crop accepted earlier.
                imageClip.reset()
            }
        }
        ivDone.setOnClickListener {
            val clipMbp = imageClip.getClipBitmap()
            if (isFixedCrop) {
                saveAndSendBitmap(clipMbp, cacheDir)
            } else {
                llImageShow.visibility = View.VISIBLE
                llImageEdit.visibility = View.GONE
                ivImageShow.setBitmapResource(clipMbp)
                acceptedClip = clipMbp
                isClipEdited = true
            }

        }
        tvDone.setOnClickListener {
            // The crop saved here is the one last accepted and shown in the preview.
            if (isClipEdited) {
                // isClipEdited and acceptedClip are set together in ivDone, so this path saves the
                // crop that was last accepted.
                saveAndSendBitmap(acceptedClip, cacheDir)
            } else {
                saveAndSendBitmap(orgBitmap, cacheDir)
            }
        }
    }

    private fun getFileName(): String {
        // The name is "tmp_" plus a hash of "editImage" and the current time in milliseconds, plus
        // ".jpg", so it changes from save to save.
        return "tmp_" + HashUtils.hash("editImage${System.currentTimeMillis()}") + ".jpg"
    }

    /**
     * 保存图片到缓存目录并将结果返回给调用方
     */
    private fun saveAndSendBitmap(clipMbp: Bitmap?, cacheDir: String) {
        try {
            val intent = Intent()
            val fileName = getFileName()
            val file = File(cacheDir, fileName)
            // A null bitmap fails the non-null assertion here. That exception, like any save
            // error, falls through to the catch block. The image is written as JPEG at quality
            // 100.
            FileUtils.saveBitmap(file, clipMbp!!, Bitmap.CompressFormat.JPEG, 100)
            intent.putExtra(EXTRA_TEMP_FILE_PATH, "finfile://$fileName")
            intent.putExtra(EXTRA_FILE_ABSOLUTE_PATH, file.absolutePath)
            intent.putExtra(EXTRA_IMAGE_WITH, clipMbp?.width ?: 0)
            intent.putExtra(EXTRA_IMAGE_HEIGHT, clipMbp?.height ?: 0)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } catch (e: Exception) {
            FLog.e(TAG, "saveBitmap error", e)
            // On any failure, clicking tvCancel runs cancelEdite, so the caller gets
            // RESULT_CANCELED and no file paths.
            tvCancel.performClick()
        }
    }

    private fun cancelEdite() {
        // The empty Intent tells the caller the edit was cancelled and carries no extras.
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * The status bar hidden in configStatusBar is shown again before leaving. If a fragment is
     * popped from the back stack, the activity stays open.
     */
    override fun onBackPressed() {
        showStatusBar()
        if (supportFragmentManager.popBackStackImmediate()) {
            return
        }
        super.onBackPressed()
    }

}
