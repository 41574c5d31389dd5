/*
 * A WebView that turns markdown into HTML with flexmark and loads it inside a page built from the
 * registered stylesheets and scripts. init enables JavaScript, reads the escape-HTML attribute and
 * registers jQuery and then a local script. Each setMarkdown call builds a fresh page whose text
 * direction follows the user's language.
 */
package custom.ui.components

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.norlaria.nanamarket.R
import com.vladsch.flexmark.html.HtmlRenderer
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.data.MutableDataSet
import com.vladsch.flexmark.util.misc.Extension
import logging.Logger
import scripts.JavaScriptSource
import scripts.JavaScriptSourceImpl
import locale.LocaleProvider
import styles.StylesheetSource
import java.util.LinkedList

class CustomMarkdownView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    WebView(context!!, attrs, defStyleAttr) {
    /**
     * These options are shared by every render. The extension list is reset to empty each time.
     */
    private val options = MutableDataSet()

    private val stylesheets: MutableList<StylesheetSource> = LinkedList()

    /**
     * A LinkedHashSet keeps insertion order, so jQuery is written out before the local script, and
     * a source added twice appears once.
     */
    private val scripts: HashSet<JavaScriptSource> = LinkedHashSet()
    private var escapeHtml = true

    private fun renderMarkdown(markdown: String): String {
        // Markdown is parsed only above API 23. On API 23 and below the raw markdown text goes
        // into the body without conversion.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            options.set(Parser.EXTENSIONS, Extension.EMPTY_LIST)
            val parser: Parser = Parser.builder(options).build()
            // When escapeHtml is true, raw HTML inside the markdown is shown as text instead of
            // being rendered.
            val renderer: HtmlRenderer = HtmlRenderer.builder(options).escapeHtml(escapeHtml).build()
            val document: Document = parser.parse(markdown)
            val html: String = renderer.render(document)
            return html
        } else {
            return markdown
        }
    }

    fun setMarkdown(markdown: String?) {
        // A null or empty input leaves the current page as it was.
        if (markdown.isNullOrEmpty()) {
            return
        }
        val html = renderMarkdown(markdown)
        val builder = StringBuilder()
        builder.append("<html>\n")
        builder.append("<head>\n")
        for (stylesheet in stylesheets) {
            builder.append(stylesheet.getContent())
        }
        for (script in scripts) {
            builder.append(script.getContent())
        }
        // The comparison ignores case, so "AR" or "ar" gives dir=rtl and any other language gives
        // dir=ltr.
        val dir = if (LocaleProvider.getUserModel().language.equals(
                "ar",
                true
            )
        ) "dir=rtl" else "dir=ltr"
        // The @font-face points at the same asset font as the native custom views, so web text
        // matches them. The body is fixed at 12px.
        builder.append("<head><style>@font-face {font-family: 'expo_arabic_book';src: url('file:///android_asset/fonts/expo_arabic_book.ttf');}body {font-family: 'expo_arabic_book';}</style></head>\n")
            .append("<body style=font-size:12px $dir >\n")
            .append(html)
            .append("</body>\n")
            .append("</html>")
        Logger.log(builder.toString())
        loadDataWithBaseURL("", builder.toString(), "text/html", "UTF-8", "")
    }

    /**
     * This returns the view so calls can be chained. A script added after setMarkdown appears only
     * on the next setMarkdown call.
     */
    fun addScript(js: JavaScriptSource): CustomMarkdownView {
        scripts.add(js)
        return this
    }

    companion object {
        private val JQUERY_SCRIPT: JavaScriptSource = JavaScriptSourceImpl(
            "file:///android_asset/js/jquery-3.4.0.min.js", false, false
        )

        private val MY_SCRIPT: JavaScriptSource = JavaScriptSourceImpl(
            "file:///android_asset/js/my-script.js", false, true
        )
    }

    init {
        try {
            setWebChromeClient(WebChromeClient())
            settings.javaScriptEnabled = true
            settings.loadsImagesAutomatically = true
        } catch (e: Exception) {
            e.printStackTrace()
        }


        try {
            val styledAttributes = getContext()
                .obtainStyledAttributes(attrs, R.styleable.MarkdownView)
            // This reads index 0 of the MarkdownView styleable and defaults to true when the
            // attribute is absent.
            escapeHtml = styledAttributes.getBoolean(0, true)
            styledAttributes.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Every instance registers these two scripts, in this order, before any caller can add its
        // own.
        addScript(JQUERY_SCRIPT)
        addScript(MY_SCRIPT)
    }
}
