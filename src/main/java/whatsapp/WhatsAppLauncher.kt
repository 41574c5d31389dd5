package whatsapp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import analytics.AddressAnalytics
import com.norlaria.nanamarket_v2.enities.WhatsAppSetting

/** Opens a WhatsApp chat with the support number. */
object WhatsAppLauncher {
    fun launch(context: Context, number: String, source: String?) {
        AddressAnalytics.getInstance().track("whatsapp_opened", "source=$source")
        open(context, number, null)
    }

    /** Nothing opens until the setting is loaded and enabled; [message] is typed in for the user. */
    fun openWithSetting(context: Context, setting: WhatsAppSetting?, message: String?) {
        if (setting == null || !setting.enabled) return
        open(context, setting.phone, message)
    }

    private fun open(context: Context, number: String, message: String?) {
        val uri = Uri.parse("https://wa.me/" + number.filter(Char::isDigit))
            .let { if (message.isNullOrBlank()) it else it.buildUpon().appendQueryParameter("text", message).build() }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // Neither WhatsApp nor a browser: the tap does nothing.
        }
    }
}
