package com.syvonix.lib.applet.page.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.utils.ColorUtil
import org.json.JSONObject
import java.io.File

/** The tab bar of an applet whose app config names tab pages: a row of its tabs. */
class TabBar(context: Context, val appConfig: AppConfig) : LinearLayout(context) {

    private val config = appConfig.tabBar ?: JSONObject()
    private var color = ColorUtil.parseRGBA(config.optString("color"), Color.GRAY)
    private var selectedColor = ColorUtil.parseRGBA(config.optString("selectedColor"), Color.BLACK)
    private val border = Paint().apply { color = Color.LTGRAY }
    private var selected = -1

    /** A tab: its icon and text, and over them its badge and red dot. */
    private inner class Tab(item: JSONObject) : FrameLayout(context) {
        var iconPath: String = item.optString("iconPath")
        var selectedIconPath: String = item.optString("selectedIconPath")
        val icon = ImageView(context)
        val text = TextView(context).apply { text = item.optString("text"); gravity = Gravity.CENTER }
        val badge = TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 10f
            background = GradientDrawable().apply { setColor(Color.RED); cornerRadius = 100f }
            visibility = GONE
        }
        val redDot = View(context).apply {
            background = GradientDrawable().apply { setColor(Color.RED); shape = GradientDrawable.OVAL }
            visibility = GONE
        }

        init {
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                addView(icon, LayoutParams(dp(24), dp(24)))
                addView(text)
            }, LayoutParams(LayoutParams.MATCH_PARENT, dp(50)))
            addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
            addView(redDot, LayoutParams(dp(8), dp(8), Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        }
    }

    private val tabs = (0 until (config.optJSONArray("list")?.length() ?: 0)).map { Tab(config.getJSONArray("list").getJSONObject(it)) }

    init {
        orientation = HORIZONTAL
        setWillNotDraw(false)
        tabs.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        setStyle(config.optString("color"), config.optString("selectedColor"), config.optString("backgroundColor"),
            config.optString("borderStyle"))
    }

    /** Whether the applet draws its own tab bar (`"custom": true`), which the SDK then leaves alone. */
    fun isCustomTabBar(): Boolean = config.optBoolean("custom")

    /** Marks the tab of the page at [path] as the selected one. */
    fun select(path: String) {
        selected = appConfig.getTabBarIndex(path)
        tabs.indices.forEach { update(it) }
    }

    /** Shows [text] as the badge of tab [index]; null takes the badge away. */
    fun setBadge(index: Int, text: String?) {
        val tab = tabs.getOrNull(index) ?: return
        tab.badge.text = text
        tab.badge.visibility = if (text == null) GONE else VISIBLE
    }

    fun setRedDot(index: Int, show: Boolean) {
        tabs.getOrNull(index)?.redDot?.visibility = if (show) VISIBLE else GONE
    }

    /** The tabs' text colours, the bar's background and its top border ("black" or "white"); an empty value keeps its own. */
    fun setStyle(color: String, selectedColor: String, backgroundColor: String, borderStyle: String) {
        this.color = ColorUtil.parseRGBA(color, this.color)
        this.selectedColor = ColorUtil.parseRGBA(selectedColor, this.selectedColor)
        if (backgroundColor.isNotEmpty()) setBackgroundColor(ColorUtil.parseRGBA(backgroundColor, Color.WHITE))
        if (borderStyle.isNotEmpty()) border.color = if (borderStyle == "white") Color.WHITE else Color.BLACK
        tabs.indices.forEach { update(it) }
        invalidate()
    }

    /** Changes tab [index]'s text (null keeps it) and its icons (an empty path keeps one). */
    fun setItem(index: Int, text: String?, iconPath: String, selectedIconPath: String) {
        val tab = tabs.getOrNull(index) ?: return
        if (text != null) tab.text.text = text
        if (iconPath.isNotEmpty()) tab.iconPath = iconPath
        if (selectedIconPath.isNotEmpty()) tab.selectedIconPath = selectedIconPath
        update(index)
    }

    private fun update(index: Int) {
        val tab = tabs[index]
        tab.text.setTextColor(if (index == selected) selectedColor else color)
        tab.icon.setImageDrawable(icon(if (index == selected) tab.selectedIconPath else tab.iconPath))
    }

    /** An icon from the applet's package. */
    private fun icon(path: String): Drawable? {
        val dir = (context as? FinAppHomeActivity)?.getHost()?.getAppletLoader()?.getSourceDir() ?: return null
        return if (path.isEmpty()) null else Drawable.createFromPath(File(dir, path.removePrefix("/")).path)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), 1f, border)
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
