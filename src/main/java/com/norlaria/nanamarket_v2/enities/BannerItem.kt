/*
 * Holds a banner that Gson fills from the image, name, deep_link and status keys, and makes it
 * Parcelable so Android components can pass it to each other. The name field is exposed as title,
 * and subtitle is always null. Equality, hashing and toString cover all four fields. writeToParcel
 * and ParcelCreator must keep the same field order, because a Parcel is read back by position.
 */
package com.norlaria.nanamarket_v2.enities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class BannerItem(
    @field:SerializedName("image") private val image: String? = null,
    @field:SerializedName("name") private val name: String? = null,
    @field:SerializedName("deep_link") private val deepLink: String? = null,
    @field:SerializedName("status") private val status: String? = null
) : BaseItem(), Parcelable {
    fun getImage() = image
    /** The banner's name, as its events report it. */
    val title: String? get() = name
    /** Banners carry no subtitle. */
    val subtitle: String? get() = null
    override fun describeContents() = 0
    override fun equals(other : Any?) : Boolean {
        if(this === other) return true
        if( other !is BannerItem) return false
        val otherMyClass : BannerItem = other
        if( this.image != otherMyClass.image ) return false
		if( this.name != otherMyClass.name ) return false
		if( this.deepLink != otherMyClass.deepLink ) return false
		if( this.status != otherMyClass.status ) return false
        return true
    }
    /**
     * Folds the fields in with the usual multiplier of 31, and a null field counts as 0; for
     * example, a banner with all fields null hashes to 0.
     */
    override fun hashCode() : Int {
        var result : Int = 0
        result = 31 * result + (image?.hashCode() ?: 0)
		result = 31 * result + (name?.hashCode() ?: 0)
		result = 31 * result + (deepLink?.hashCode() ?: 0)
		result = 31 * result + (status?.hashCode() ?: 0)
        return result
    }
    override fun toString() : String {
        val sb : StringBuilder = StringBuilder()
        sb.append( "BannerItem" )
        sb.append( "(" )
        sb.append( "image=" ) 
		sb.append( image ) 
        sb.append( ", " ) 
        sb.append( "name=" ) 
		sb.append( name ) 
        sb.append( ", " ) 
        sb.append( "deepLink=" ) 
		sb.append( deepLink ) 
        sb.append( ", " ) 
        sb.append( "status=" ) 
		sb.append( status ) 
        sb.append( ")" )
        return sb.toString() 
    }
    /**
     * The order here must match createFromParcel: image, name, deepLink, status. writeString
     * accepts null, so a null field comes back as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(image)
		out.writeString(name)
		out.writeString(deepLink)
		out.writeString(status)
    }
    class ParcelCreator : Parcelable.Creator<BannerItem> {
        override fun createFromParcel(parcel: Parcel): BannerItem {
            return BannerItem(
                image = parcel.readString(),
				name = parcel.readString(),
				deepLink = parcel.readString(),
				status = parcel.readString()
            )
        }
        override fun newArray(size: Int) = arrayOfNulls<BannerItem>(size)
    }
    companion object {
        /**
         * Parcelable needs a static CREATOR field, and JvmField exposes this property as one.
         */
        @JvmField val CREATOR: Parcelable.Creator<BannerItem> = ParcelCreator()
    }
}
