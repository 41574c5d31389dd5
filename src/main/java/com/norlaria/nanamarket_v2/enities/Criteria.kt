/*
 * Represents a criterion with id, priority and text from JSON, plus selectedItemValue, which is
 * filled from the value key, can be changed later and defaults to -1. It is Parcelable;
 * writeToParcel and ParcelCreator share one field order, in which a presence flag comes before the
 * nullable priority. Equality and hashCode include selectedItemValue, so changing it also changes
 * how the object compares and hashes.
 */
package com.norlaria.nanamarket_v2.enities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Criteria(
    @field:SerializedName("id") val id: String? = "",
    @field:SerializedName("priority") private val priority: Int? = 0,
    @field:SerializedName("text") val text: String? = "",
    @field:SerializedName("value") var selectedItemValue: Int = -1
) : Parcelable {
    override fun describeContents() = 0
    override fun equals(other : Any?) : Boolean {
        if(this === other) return true
        if( other !is Criteria) return false
        val otherMyClass : Criteria = other
        if( this.id != otherMyClass.id ) return false
		if( this.priority != otherMyClass.priority ) return false
		if( this.text != otherMyClass.text ) return false
		if( this.selectedItemValue != otherMyClass.selectedItemValue ) return false
        return true
    }
    override fun hashCode() : Int {
        var result : Int = 0
        result = 31 * result + (id?.hashCode() ?: 0)
		result = 31 * result + (priority?.hashCode() ?: 0)
		result = 31 * result + (text?.hashCode() ?: 0)
		// selectedItemValue is added as its raw Int; a null id, priority or text counts as 0.
		result = 31 * result + selectedItemValue
        return result
    }
    override fun toString() : String {
        val sb : StringBuilder = StringBuilder()
        sb.append( "Criteria" )
        sb.append( "(" )
        sb.append( "id=" ) 
		sb.append( id ) 
        sb.append( ", " ) 
        sb.append( "priority=" ) 
		sb.append( priority ) 
        sb.append( ", " ) 
        sb.append( "text=" ) 
		sb.append( text ) 
        sb.append( ", " ) 
        sb.append( "selectedItemValue=" ) 
		sb.append( selectedItemValue ) 
        sb.append( ")" )
        return sb.toString() 
    }
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
		// Writes 1 then the value when priority is present, or only 0 when it is null; for
		// example, priority 5 writes 1, 5, and null writes 0.
		out.writeInt( if (priority == null) 0 else 1 )
        priority ?. let { out.writeInt(it) }
		out.writeString(text)
		out.writeInt(selectedItemValue as Int)
    }
    class ParcelCreator : Parcelable.Creator<Criteria> {
        override fun createFromParcel(parcel: Parcel): Criteria {
            // The priority flag is read first, and a second readInt runs only when the flag is
            // nonzero, matching the optional write, so a null priority comes back as null rather
            // than 0.
            return Criteria(
                id = parcel.readString(),
				priority = if (parcel.readInt() == 0) null else parcel.readInt()  ?: 0,
				text = parcel.readString(),
				selectedItemValue = parcel.readInt()  ?: 0
            )
        }
        override fun newArray(size: Int) = arrayOfNulls<Criteria>(size)
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Criteria> = ParcelCreator()
    }
}
