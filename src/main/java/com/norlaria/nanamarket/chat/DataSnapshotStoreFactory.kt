/*
 * Lazy initializer for ChatViewModel's raw WhatsApp snapshot LiveData; each call returns a new,
 * empty MutableLiveData.
 */
package com.norlaria.nanamarket.chat

import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.DataSnapshot

internal object DataSnapshotStoreFactory : () -> MutableLiveData<DataSnapshot> {
    override fun invoke(): MutableLiveData<DataSnapshot> =
        MutableLiveData()
}
