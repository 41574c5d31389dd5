/*
 * Lazy initializer for ChatViewModel's parsed WhatsApp setting LiveData; each call builds a new,
 * empty MutableLiveData.
 */
package com.norlaria.nanamarket.chat

import androidx.lifecycle.MutableLiveData
import com.norlaria.nanamarket_v2.enities.WhatsAppSetting

internal object WhatsAppSettingStoreFactory : () -> MutableLiveData<WhatsAppSetting> {
    override fun invoke(): MutableLiveData<WhatsAppSetting> =
        MutableLiveData()
}
