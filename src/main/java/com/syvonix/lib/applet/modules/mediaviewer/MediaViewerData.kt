package com.syvonix.lib.applet.modules.mediaviewer

import android.os.Parcel
import android.os.Parcelable

/** One item for the media viewer: its type (1 an image), its url or file path, and whether it is a local file. */
class MediaViewerData(val type: Int, val url: String, val isLocalFile: Boolean) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(url)
        parcel.writeInt(if (isLocalFile) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MediaViewerData> {
        override fun createFromParcel(parcel: Parcel) = MediaViewerData(parcel.readInt(), parcel.readString() ?: "", parcel.readInt() == 1)

        override fun newArray(size: Int) = arrayOfNulls<MediaViewerData>(size)
    }
}
