/*
 * Holds the metadata for one picked file, such as its source id, URIs, path, MIME type, size,
 * name, date and selection state, and can be passed between Android components as a Parcelable.
 * Two instances are equal when their queryUri, originalPath, mimeType and size match, even if
 * their other fields differ. The parcel constructor reads the fields back in the order
 * writeToParcel writes them, so the two must change together. CREATOR calls that constructor to
 * rebuild instances.
 */
package com.norlaria.nanamarket.multipicker.api.entity

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import java.util.Locale

class ChosenFile: Parcelable {

    var sourceId: Long = 0
    var queryUri: String? = null
    var originalPath: String? = null
    var mimeType: String? = null
    var size: Long = 0
    var displayName: String? = null
    var modifiedDate: Date? = null
    var type: String? = null
    var contentUri: String? = null
    var selected: Boolean = false
    var thumbnail: String? = null
    var index: Int = 0
    var tag: String? = ""

    constructor()

    private fun buildKey(file: ChosenFile): String {
        return file.queryUri + ":" + file.originalPath + ":" + file.mimeType + ":" + file.size
    }

    val extension: String
        get() {
            if (mimeType != null) {
                val parts = mimeType!!.split("/").toTypedArray()
                if (parts.size >= 2 && parts[1] != "*")
                    return "." + parts[1]
            }
            return ""
        }

    fun formatSize(si: Boolean): String {
        val unit = if (si) 1000 else 1024
        // Anything below one unit is shown as plain bytes, for example "999 B" with si set.
        if (size < unit) return "$size B"
        // The exponent is the whole part of log base unit of size. For 1536 with si false,
        // log(1536)/log(1024) is about 1.06, so exp is 1, the prefix is "K" and the result is "1.5
        // KB".
        val exp = (Math.log(size.toDouble()) / Math.log(unit.toDouble())).toInt()
        // Index exp - 1 picks the prefix letter. SI mode uses a lowercase "k" for kilo.
        val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1].toString() + ""
        return String.format(Locale.ENGLISH, "%.1f %sB", size / Math.pow(unit.toDouble(), exp.toDouble()), pre)
    }

    override fun equals(other: Any?): Boolean {
        return other is ChosenFile && buildKey(other) == buildKey(this)
    }

    /**
     * Hashes the same key that equals compares, so equal instances always produce the same hash
     * code.
     */
    override fun hashCode(): Int {
        return buildKey(this).hashCode()
    }

    override fun toString(): String {
        return String.format("Type: %s, QueryUri: %s, Original Path: %s, MimeType: %s, Size: %s",
            type, queryUri, originalPath, mimeType,
            formatSize(false))
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.sourceId)
        dest.writeString(this.queryUri)
        dest.writeString(this.originalPath)
        dest.writeString(this.mimeType)
        dest.writeLong(this.size)
        dest.writeString(this.displayName)
        dest.writeSerializable(this.modifiedDate)
        dest.writeString(this.type)
        dest.writeString(this.contentUri)
        dest.writeInt(if (this.selected) 1 else 0)
        dest.writeString(this.thumbnail)
        dest.writeInt(this.index)
        dest.writeString(this.tag)
    }

    /**
     * Only CREATOR calls this constructor, and it must read fields in exactly the sequence
     * writeToParcel wrote them.
     */
    protected constructor(`in`: Parcel) {
        this.sourceId = `in`.readLong()
        this.queryUri = `in`.readString()
        this.originalPath = `in`.readString()
        this.mimeType = `in`.readString()
        this.size = `in`.readLong()
        this.displayName = `in`.readString()
        this.modifiedDate = `in`.readSerializable() as Date?
        this.type = `in`.readString()
        this.contentUri = `in`.readString()
        this.selected = `in`.readByte().toInt() != 0
        this.thumbnail = `in`.readString()
        this.index = `in`.readInt()
        this.tag = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ChosenFile> = object : Parcelable.Creator<ChosenFile> {
            override fun createFromParcel(source: Parcel): ChosenFile {
                return ChosenFile(source)
            }

            override fun newArray(size: Int): Array<ChosenFile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
