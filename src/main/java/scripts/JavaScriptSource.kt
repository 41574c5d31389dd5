package scripts

/** A script for a page's head. */
interface JavaScriptSource {
    fun getContent(): String
}

/** A script loaded from [url]; two with the same URL and flags are the same script. */
data class JavaScriptSourceImpl(val url: String, val async: Boolean, val defer: Boolean) : JavaScriptSource {
    override fun getContent(): String =
        "<script src=\"$url\"" + (if (async) " async" else "") + (if (defer) " defer" else "") + "></script>\n"
}
