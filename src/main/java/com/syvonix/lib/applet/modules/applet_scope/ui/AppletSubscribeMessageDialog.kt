/*
 * Shows a bottom-anchored dialog that asks the user to authorize message templates, then reports
 * them back through AppletSubscribeDialogCallback.onComplete. onCreate first sorts tmplList in
 * handleTemplateList into shown and passed-through templates, then fills up to three summary rows.
 * It also wires a ViewSwitcher: tapping a row opens a second page listing that template's
 * channels, and the back arrow returns and recomputes that template's result. The two pages share
 * state through currentTemplateInfo, channelItems and the isInAnimation flag. Allow or deny writes
 * authorizationType, plus channel status for deny, onto the shown templates before the callback
 * runs and the dialog is dismissed.
 */
package com.syvonix.lib.applet.modules.applet_scope.ui

import android.app.Dialog
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.externallib.makeramen.roundedimageview.RoundedImageView
import com.syvonix.lib.applet.lifecycle.getLifecycleRegistry
import com.syvonix.lib.applet.modules.applet_scope.adapter.AppletNoticeChannelRVAdapter
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletSubscribeDialogCallback
import com.syvonix.lib.applet.modules.ext.DensityUtils
import com.syvonix.lib.applet.modules.ext.defaultIfEmpty
import com.syvonix.lib.applet.modules.ext.fullScreenOnBySystemUiFlags
import com.syvonix.lib.applet.modules.ext.nullToEmpty
import com.syvonix.lib.applet.modules.ext.setStatusBarTransparent
import com.syvonix.lib.applet.modules.imageloader.loadImage
import com.syvonix.lib.applet.rest.model.TemplateChannelAuthInfo
import com.syvonix.lib.applet.rest.model.TemplateInfo
import com.syvonix.lib.applet.widget.OrientationListenLayout

/**
 * @Description 订阅消息弹窗
 */
internal class AppletSubscribeMessageDialog(
    private val activity: FragmentActivity,
    private val finAppInfo: FinAppInfo,
    private val tmplList: List<TemplateInfo>,
    private val finAppConfig: FinAppConfig,
    private val callback: AppletSubscribeDialogCallback
) :
    Dialog(activity, R.style.FinCommonDialogTheme) {
    /**
     * Assigned in onCreate. gotoSecondSwitcher reads it, and that method is only reached from row
     * click listeners set up after the assignment.
     */
    private lateinit var channelRVAdapter: AppletNoticeChannelRVAdapter
    /**
     * The template whose channels are on the second page. It is set by gotoSecondSwitcher and
     * cleared by handleNoticeAuthResult. While it is null, channel toggles from the adapter are
     * ignored.
     */
    private var currentTemplateInfo: TemplateInfo? = null
    /**
     * Set before each page switch and cleared when the incoming or outgoing animation with a
     * listener ends. While it is true, both row clicks and the back arrow do nothing, so a second
     * switch cannot start mid-animation.
     */
    private var isInAnimation: Boolean = false
    /**
     * Read once on first access. Switching the system night mode while the dialog is open does not
     * recolour it.
     */
    private val systemDarkMode by lazy {
        (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Maps each shown title to its messageTemplateId. Only its keys are consulted, so that a later
     * template with an already shown title is filtered; the first template with a given title
     * wins.
     */
    private val showTmpTitleMap: MutableMap<String, String> = mutableMapOf()
    /**
     * Templates the user sees and can change, in tmplList order. It may hold more than three, but
     * only indices 0 to 2 get a row.
     */
    private val showTmpList: MutableList<TemplateInfo> = mutableListOf()
    /**
     * Receives every template from tmplList in input order, whether shown, skipped or filtered.
     * This is the list handed to the callback.
     */
    private val finalTmpAuthList: MutableList<TemplateInfo> = mutableListOf()
    /**
     * The same list instance is given to the adapter's constructor and to updateItems.
     * gotoSecondSwitcher clears and refills it for each opened template.
     */
    private val channelItems = mutableListOf<TemplateChannelAuthInfo>()
    /**
     * Registered on the activity's lifecycle in onStart and removed in onStop. While the dialog is
     * started, destroying the activity dismisses it.
     */
    private val lifecycleObserver by lazy {
        object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dismiss()
            }
        }
    }


    /**
     * A single interpolator instance shared by all four page animations.
     */
    private val animationInterpolator by lazy {
        AccelerateDecelerateInterpolator()
    }

    // 动画持续时长
    private val animationDuration = 300L

    /**
     * Paired with outAnimationToRight for the back navigation. It has no listener, so the busy
     * flag is cleared by the paired out animation, which runs for the same 300 ms.
     */
    private val inAnimationFromLeft by lazy {
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE,
            0f
        ).apply {
            // Same interpolator and duration as the paired animation, so both halves of the switch
            // finish together.
            interpolator = animationInterpolator
            duration = animationDuration
        }
    }

    /**
     * Slides the first page back in from the right by its own width, relative X 1f, when the back
     * arrow is used.
     */
    private val outAnimationToRight by lazy {
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE,
            0f
        ).apply {
            interpolator = animationInterpolator
            duration = animationDuration
            // Ending this animation is what releases isInAnimation after a backward switch.
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // Re-enables row clicks and the back arrow.
                    isInAnimation = false
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }
    }

    /**
     * Slides the second page in from one full width to the right when a template row is tapped.
     * Its end releases the busy flag after a forward switch.
     */
    private val inAnimationFromRight by lazy {
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE,
            0f
        ).apply {
            interpolator = animationInterpolator
            duration = animationDuration
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // Re-enables row clicks and the back arrow after a forward switch.
                    isInAnimation = false
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }
    }

    /**
     * Paired with inAnimationFromRight. It has no listener, so the forward switch relies on the
     * incoming animation to clear isInAnimation.
     */
    private val outAnimationToLeft by lazy {
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE,
            0f
        ).apply {
            interpolator = animationInterpolator
            duration = animationDuration
        }
    }

    /**
     * Falls back to a default-constructed AuthViewConfig when the UI config or its authViewConfig
     * is null, so the styling code below never sees null.
     */
    private val authViewConfig by lazy {
        finAppConfig.uiConfig?.authViewConfig ?: FinAppConfig.UIConfig.AuthViewConfig()
    }


    /**
     * Builds the whole UI in a fixed order. Templates are classified first, because row
     * visibility, row click targets and summary texts all read showTmpList.
     * updateViewsAfterUpdateAuth then fills the rows and sets the allow button state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.fin_applet_subscribe_message_dialog)
        // The dialog can be closed only through allow, deny or the activity being destroyed. Back
        // presses and outside touches are ignored.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Layout changes on rotation are handled by onOrientationChanged, which is also called
        // whenever the window regains focus.
        findViewById<OrientationListenLayout>(R.id.root).setOnOrientationChangedListener(
            object : OrientationListenLayout.OnOrientationChangedListener {
                override fun onOrientationChanged(orientation: Int) {
                    this@AppletSubscribeMessageDialog.onOrientationChanged(orientation)
                }
            })

        // Must run before any view below reads showTmpList.
        handleTemplateList()

        findViewById<RecyclerView>(R.id.rvNotificationPermissions).apply {
            layoutManager = LinearLayoutManager(this@AppletSubscribeMessageDialog.context)
            // The toggle callback writes back into the current template's own channel objects.
            // Ticked sets channelStatus 1 and unticked sets 2. handleNoticeAuthResult later reads
            // these values when the user goes back.
            channelRVAdapter =
                AppletNoticeChannelRVAdapter(channelItems) { itemInfo, isChecked ->
                    val template = currentTemplateInfo ?: return@AppletNoticeChannelRVAdapter
                    // Matches by channelCode. If several channels share a code, all of them get
                    // the new status.
                    for (item in template.channels) {
                        if (item.channelCode == itemInfo.channelCode) {
                            item.channelStatus = if (isChecked) {
                                1
                            } else {
                                2
                            }
                        }
                    }
                }
            adapter = channelRVAdapter
        }

        // The apply label reuses the app-name size, and the second and third template titles use
        // the agreement size while the first uses the authorize size.
        findViewById<TextView>(R.id.finTvTitle).textSize =
            authViewConfig.appletNameTextSize
        findViewById<TextView>(R.id.finTvApply).textSize =
            authViewConfig.appletNameTextSize
        findViewById<TextView>(R.id.finTvSubTitle).textSize =
            authViewConfig.authorizeTitleTextSize
        findViewById<TextView>(R.id.finTvTemplateTitle1).textSize =
            authViewConfig.authorizeTitleTextSize
        findViewById<TextView>(R.id.finTvTemplateTitle2).textSize =
            authViewConfig.agreementTitleTextSize
        findViewById<TextView>(R.id.finTvTemplateTitle3).textSize =
            authViewConfig.agreementTitleTextSize

        // The dark or light set is picked once here. Only the allow button gets a disabled-state
        // background, since it is the one updateViewsAfterUpdateAuth can disable.
        if (systemDarkMode) {
            findViewById<TextView>(R.id.finTvTitle).setTextColor(
                authViewConfig.appletNameDarkColor
            )
            findViewById<TextView>(R.id.finTvApply).setTextColor(
                authViewConfig.appletNameDarkColor
            )
            findViewById<TextView>(R.id.finTvSubTitle).setTextColor(
                authViewConfig.authorizeTitleDarkColor
            )
            findViewById<TextView>(R.id.finTvTemplateTitle1).setTextColor(
                authViewConfig.authorizeTitleDarkColor
            )
            findViewById<TextView>(R.id.finTvTemplateTitle2).setTextColor(
                authViewConfig.authorizeTitleDarkColor
            )
            findViewById<TextView>(R.id.finTvTemplateTitle3).setTextColor(
                authViewConfig.authorizeTitleDarkColor
            )

            findViewById<Button>(R.id.finBtnDeny).apply {
                setTextColor(getButtonTextColor(authViewConfig.rejectButtonDarkConfig))
                background = (getButtonBackground(authViewConfig.rejectButtonDarkConfig))
            }
            findViewById<Button>(R.id.finBtnAllow).apply {
                setTextColor(getButtonTextColor(authViewConfig.allowButtonDarkConfig))
                background = (getButtonBackground(authViewConfig.allowButtonDarkConfig, true))
            }
        } else {
            findViewById<TextView>(R.id.finTvTitle).setTextColor(
                authViewConfig.appletNameLightColor
            )
            findViewById<TextView>(R.id.finTvApply).setTextColor(
                authViewConfig.appletNameLightColor
            )
            findViewById<TextView>(R.id.finTvSubTitle).setTextColor(
                authViewConfig.authorizeTitleLightColor
            )
            findViewById<TextView>(R.id.finTvTemplateTitle1).setTextColor(
                authViewConfig.authorizeTitleLightColor
            )
            findViewById<TextView>(R.id.finTvTemplateTitle2).setTextColor(
                authViewConfig.authorizeTitleLightColor
            )
            findViewById<TextView>(R.id.finTvTemplateTitle3).setTextColor(
                authViewConfig.authorizeTitleLightColor
            )
            findViewById<Button>(R.id.finBtnDeny).apply {
                setTextColor(getButtonTextColor(authViewConfig.rejectButtonLightConfig))
                background = (getButtonBackground(authViewConfig.rejectButtonLightConfig))
            }
            findViewById<Button>(R.id.finBtnAllow).apply {
                setTextColor(getButtonTextColor(authViewConfig.allowButtonLightConfig))
                background = (getButtonBackground(authViewConfig.allowButtonLightConfig, true))
            }
        }

        // Shadows the Dialog's context property with a local for the image load and string lookups
        // below.
        val context = context
        val avatarView = findViewById<RoundedImageView>(R.id.finIvAvatar)
        loadImage(context, avatarView, finAppInfo.appAvatar)


        // An empty or null app title falls back to a fixed default label.
        val appTitle = nullToEmpty(finAppInfo.appTitle)
        if (appTitle.isEmpty()) {
            findViewById<TextView>(R.id.finTvTitle).text =
                "小程序".defaultIfEmpty()
        } else {
            findViewById<TextView>(R.id.finTvTitle).text = appTitle
        }
        findViewById<TextView>(R.id.finTvSubTitle).text =
            context.getString(R.string.fat_message_send_methods)

        // Hides unused rows. With zero or one shown template, rows two and three and their divider
        // lines are gone. With exactly two, only row three goes. Row one is never hidden here.
        when {
            showTmpList.size < 2 -> {
                findViewById<RelativeLayout>(R.id.finRlTemplate2).visibility =
                    View.GONE
                findViewById<View>(R.id.finBottomLine2).visibility =
                    View.GONE
                findViewById<RelativeLayout>(R.id.finRlTemplate3).visibility =
                    View.GONE
                findViewById<View>(R.id.finBottomLine3).visibility =
                    View.GONE
            }
            showTmpList.size < 3 -> {
                findViewById<RelativeLayout>(R.id.finRlTemplate3).visibility =
                    View.GONE
                findViewById<View>(R.id.finBottomLine3).visibility =
                    View.GONE
            }
        }

        // Each of the first three shown templates opens its own channel page on click. Templates
        // past index 2 get no row and cannot be edited, but allow and deny still update them.
        showTmpList.forEachIndexed { index, templateInfo ->
            if (index > 2) {
                return@forEachIndexed
            }
            when (index) {
                0 -> {
                    findViewById<RelativeLayout>(R.id.finRlTemplate1).setOnClickListener {
                        gotoSecondSwitcher(templateInfo)
                    }
                }
                1 -> {
                    findViewById<RelativeLayout>(R.id.finRlTemplate2).setOnClickListener {
                        gotoSecondSwitcher(templateInfo)
                    }
                }
                2 -> {
                    findViewById<RelativeLayout>(R.id.finRlTemplate3).setOnClickListener {
                        gotoSecondSwitcher(templateInfo)
                    }
                }
            }
        }

        // Posted so it runs after layout, once the parent has a real width. Each detail text is
        // capped at half that width minus 30 px. For example, a 1000 px parent gives a max width
        // of 470 px.
        findViewById<TextView>(R.id.finTvDetail1).post {
            val width =
                (findViewById<TextView>(R.id.finTvDetail1).parent as View).width
            findViewById<TextView>(R.id.finTvDetail1).maxWidth =
                width / 2 - 30
            findViewById<TextView>(R.id.finTvDetail2).maxWidth =
                width / 2 - 30
            findViewById<TextView>(R.id.finTvDetail3).maxWidth =
                width / 2 - 30
        }

        // Fills titles and tip texts for the shown rows and sets whether allow is enabled.
        updateViewsAfterUpdateAuth()

        setupAuthViews()

        findViewById<Button>(R.id.finBtnDeny).setOnClickListener {
            deny()
        }

        findViewById<Button>(R.id.finBtnAllow).setOnClickListener {
            allow()
        }

        // Consumes clicks on the notice types area
        findViewById<LinearLayout>(R.id.finRlNoticeTypes).setOnClickListener {
        }
    }

    /**
     * The dialog spans the full width, wraps its height and sits at the bottom of the screen.
     * Adding the observer here pairs with removing it in onStop.
     */
    override fun onStart() {
        super.onStart()
        activity.getLifecycleRegistry().addObserver(lifecycleObserver)
        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onStop() {
        super.onStop()
        activity.getLifecycleRegistry().removeObserver(lifecycleObserver)
    }

    /**
     * On each focus gain the button layout is re-fitted to the current orientation.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            val orientation = context.resources.configuration.orientation
            onOrientationChanged(orientation)
        }
    }

    /**
     * Sorts tmplList in order. Templates with an empty title or template id are marked "filter"
     * and are not shown. Templates with authorizationType 2 (the value allow and deny set when the
     * checkbox is ticked) or enableStatus 2 are passed through with whatever updateAuthResult
     * left. A repeated title is marked "filter". Every other template is shown and marked "accept"
     * or "reject" from its channels. Every branch still adds the template to finalTmpAuthList.
     */
    private fun handleTemplateList() {
        for (templateInfo in tmplList) {
            // Runs before any check, so skipped templates also carry a result derived from their
            // own fields.
            templateInfo.updateAuthResult()

            if (templateInfo.title.isEmpty() || templateInfo.messageTemplateId.isEmpty()) {
                templateInfo.authResult = "filter"
                finalTmpAuthList.add(templateInfo);
                continue
            }

            if (templateInfo.authorizationType == 2 || templateInfo.enableStatus == 2) {
                finalTmpAuthList.add(templateInfo);
                continue
            }

            // Only titles already accepted for display count as duplicates. For example, with
            // titles A, A, B, the second A is filtered and rows show A and B.
            if (null != showTmpTitleMap[templateInfo.title]) {
                templateInfo.authResult = "filter"
                finalTmpAuthList.add(templateInfo);
                continue
            }


            // acceptChannelCodes is filled but not read here. Only the names feed the tip text.
            val acceptChannelCodes = mutableListOf<String>()
            val acceptChannelNames = mutableListOf<String>()
            templateInfo.channels.forEach {
                if (it.channelStatus == 1) {
                    acceptChannelNames.add(it.channelName)
                    acceptChannelCodes.add(it.channelCode)
                }
            }
            // An accept tip lists the accepted channel names joined by commas, for example
            // "SMS,Email". With no channel at status 1, the template becomes "reject" with a fixed
            // not-receive text.
            if (acceptChannelNames.size > 0) {
                templateInfo.authResult = "accept"
                templateInfo.authTipText = acceptChannelNames.joinToString(",")
            } else {
                templateInfo.authResult = "reject"
                templateInfo.authTipText =
                    context.getString(R.string.fat_message_not_receive)
            }

            showTmpTitleMap[templateInfo.title] = templateInfo.messageTemplateId
            showTmpList.add(templateInfo)
            finalTmpAuthList.add(templateInfo);
        }
    }

    /**
     * Landscape gives both buttons a fixed 200 dp width with no weight. Portrait sets width 0 and
     * weight 1, so they split the row equally. The cast assumes both buttons sit directly in a
     * LinearLayout.
     */
    private fun onOrientationChanged(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window?.fullScreenOnBySystemUiFlags(null, -1)
            findViewById<Button>(R.id.finBtnDeny).apply {
                (layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 0f
                    width = DensityUtils.dp2px(this@AppletSubscribeMessageDialog.context, 200)
                }
                // Changing layoutParams fields in place does not trigger a layout pass by itself,
                // hence the explicit requestLayout.
                requestLayout()
            }

            findViewById<Button>(R.id.finBtnAllow).apply {
                (layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 0f
                    width = DensityUtils.dp2px(this@AppletSubscribeMessageDialog.context, 200)
                }
                requestLayout()
            }
        } else {
            window?.setStatusBarTransparent(null, -1, false)
            findViewById<Button>(R.id.finBtnDeny).apply {
                (layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 1f
                    width = 0
                }
                requestLayout()
            }

            findViewById<Button>(R.id.finBtnAllow).apply {
                (layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 1f
                    width = 0
                }
                requestLayout()
            }
        }
    }

    /**
     * Only the back arrow is wired here. Forward navigation is wired per row in onCreate.
     */
    private fun setupAuthViews() {
        findViewById<ImageView>(R.id.finIvBack).setOnClickListener {
            if (isInAnimation) {
                return@setOnClickListener
            }
            findViewById<ViewSwitcher>(R.id.finViewSwitcher).setInAnimation(
                inAnimationFromLeft
            )
            findViewById<ViewSwitcher>(R.id.finViewSwitcher).setOutAnimation(
                outAnimationToRight
            )

            isInAnimation = true
            // The result is recomputed right after the switch starts, so the summary row already
            // shows the new tip text while the first page slides back in.
            findViewById<ViewSwitcher>(R.id.finViewSwitcher).showPrevious()

            handleNoticeAuthResult()
        }
    }

    /**
     * Ignored while a switch is running. currentTemplateInfo is set before the page changes, so
     * the adapter callback writes into this template's channels.
     */
    private fun gotoSecondSwitcher(templateInfo: TemplateInfo) {
        if (isInAnimation) {
            return
        }
        currentTemplateInfo = templateInfo
        findViewById<ViewSwitcher>(R.id.finViewSwitcher).setInAnimation(
            inAnimationFromRight
        )
        findViewById<ViewSwitcher>(R.id.finViewSwitcher).setOutAnimation(
            outAnimationToLeft
        )

        isInAnimation = true
        findViewById<ViewSwitcher>(R.id.finViewSwitcher).showNext()

        // The title is inserted into a formatted string resource. A null template would yield an
        // empty title.
        val title = currentTemplateInfo?.title ?: ""
        findViewById<TextView>(R.id.finTvMessageTitle).text =
            context.getString(R.string.fat_message_x_authorization, title)

        // Copies each channel into an auth item whose checked flag is true only for channelStatus
        // 1, so status 2 or any other value starts unticked.
        channelItems.clear()
        templateInfo.channels.forEach { templateChannelInfo ->
            channelItems.add(
                TemplateChannelAuthInfo(
                    templateInfo.messageTemplateId,
                    templateChannelInfo.channelName,
                    templateChannelInfo.channelCode,
                    templateChannelInfo.channelStatus == 1,
                    templateChannelInfo.updateTime
                )
            )
        }
        channelRVAdapter.updateItems(channelItems);
    }

    /**
     * The first matching state wins: pressed uses pressedTextColor, and every other state uses
     * normalTextColor.
     */
    private fun getButtonTextColor(config: FinAppConfig.UIConfig.AuthViewConfig.AuthButtonConfig): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(-android.R.attr.state_pressed)
            ),
            intArrayOf(
                config.pressedTextColor,
                config.normalTextColor
            )
        )
    }

    /**
     * StateListDrawable uses the first matching entry, so the disabled state must come before
     * pressed. The empty state set matches everything and must be added last as the default. The
     * border is 0.5 dp and the corner radius comes from the config in dp.
     */
    private fun getButtonBackground(
        config: FinAppConfig.UIConfig.AuthViewConfig.AuthButtonConfig,
        addDisableState: Boolean = false
    ): StateListDrawable {
        val stateListDrawable = StateListDrawable()

        val borderWidth = DensityUtils.dp2px(activity, 0.5f)
        val cornerRadius = DensityUtils.dp2px(activity, config.cornerRadius).toFloat()

        if (addDisableState) {
            // The disabled look keeps the normal colours but scales the background alpha by 0.5
            // and the border alpha by 0.7.
            stateListDrawable.addState(
                intArrayOf(-android.R.attr.state_enabled), GradientDrawable().apply {
                    shape =
                        GradientDrawable.RECTANGLE
                    setColor(adjustAlpha(config.normalBackgroundColor, 0.5f))
                    setStroke(borderWidth, adjustAlpha(config.normalBorderColor, 0.7f))
                    setCornerRadius(cornerRadius)
                }
            )
        }

        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_pressed), GradientDrawable().apply {
                shape =
                    GradientDrawable.RECTANGLE
                setColor(config.pressedBackgroundColor)
                setStroke(borderWidth, config.pressedBorderColor)
                setCornerRadius(cornerRadius)
            }
        )

        stateListDrawable.addState(
            intArrayOf(), GradientDrawable().apply {
                shape =
                    GradientDrawable.RECTANGLE
                setColor(config.normalBackgroundColor)
                setStroke(borderWidth, config.normalBorderColor)
                setCornerRadius(cornerRadius)
            }
        )

        return stateListDrawable
    }

    /**
     * Scales only the alpha channel and clamps it to 0..255. For example, an opaque colour (alpha
     * 255) with factor 0.5 gives 127.5, truncated to 127, while red, green and blue stay
     * unchanged.
     */
    private fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = (Color.alpha(color) * factor).toInt().coerceIn(0, 255)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }


    /**
     * Writes the title and tip text of the first three shown templates into their rows. The allow
     * button ends up enabled only if at least one of those three has authResult "accept".
     * allReject only ever flips from false to true, so the value set on the last pass decides. If
     * showTmpList is empty, the button's state is left untouched.
     */
    private fun updateViewsAfterUpdateAuth() {
        var allReject = false
        showTmpList.forEachIndexed { index, templateInfo ->
            if (index > 2) {
                return@forEachIndexed
            }
            when (index) {
                0 -> {
                    findViewById<TextView>(R.id.finTvTemplateTitle1).text =
                        templateInfo.title
                    findViewById<TextView>(R.id.finTvDetail1).text =
                        templateInfo.authTipText
                }
                1 -> {
                    findViewById<TextView>(R.id.finTvTemplateTitle2).text =
                        templateInfo.title
                    findViewById<TextView>(R.id.finTvDetail2).text =
                        templateInfo.authTipText
                }
                2 -> {
                    findViewById<TextView>(R.id.finTvTemplateTitle3).text =
                        templateInfo.title
                    findViewById<TextView>(R.id.finTvDetail3).text =
                        templateInfo.authTipText
                }
                else -> {
                }
            }
            // Templates beyond index 2 return before this check, so they never enable the button.
            if ("accept" == templateInfo.authResult) {
                allReject = true
            }
            findViewById<Button>(R.id.finBtnAllow).isEnabled = allReject
        }
    }

    /**
     * Recomputes the result of the template just edited on the second page, using the same accept
     * and reject rule as handleTemplateList, then refreshes the rows. Clearing currentTemplateInfo
     * afterwards means adapter toggles are ignored until another row is opened.
     */
    private fun handleNoticeAuthResult() {
        if (null == currentTemplateInfo) {
            return
        }
        val acceptChannelCodes = mutableListOf<String>()
        val acceptChannelNames = mutableListOf<String>()
        currentTemplateInfo!!.channels.forEach {
            if (it.channelStatus == 1) {
                acceptChannelNames.add(it.channelName)
                acceptChannelCodes.add(it.channelCode)
            }
        }
        if (acceptChannelNames.size > 0) {
            currentTemplateInfo!!.authResult = "accept"
            currentTemplateInfo!!.authTipText = acceptChannelNames.joinToString(",")
        } else {
            currentTemplateInfo!!.authResult = "reject"
            currentTemplateInfo!!.authTipText =
                context.getString(R.string.fat_message_not_receive)
        }
        updateViewsAfterUpdateAuth()
        currentTemplateInfo = null
    }


    /**
     * Every shown template, including those past the third row, gets authorizationType 2 if the
     * checkbox is ticked and 1 otherwise, keeping the channel choices made on the second page. The
     * callback then receives finalTmpAuthList, which also contains the filtered and skipped
     * templates.
     */
    private fun allow() {
        for (tmplInfo in showTmpList) {
            val checked =
                findViewById<CheckBox>(R.id.finCheckBox).isChecked
            tmplInfo.authorizationType = if (checked) 2 else 1
            tmplInfo.updateAuthResult()
        }
        callback.onComplete(finalTmpAuthList)
        dismiss()
    }

    /**
     * Like allow, but every channel of each shown template is first set to status 2, so edits made
     * on the second page are overwritten. The checkbox still decides authorizationType.
     */
    private fun deny() {
        for (tmplInfo in showTmpList) {
            val checked =
                findViewById<CheckBox>(R.id.finCheckBox).isChecked
            tmplInfo.authorizationType = if (checked) 2 else 1
            tmplInfo.channels.forEach {
                it.channelStatus = 2
            }
            tmplInfo.updateAuthResult()
        }
        callback.onComplete(finalTmpAuthList)
        dismiss()
    }
}
