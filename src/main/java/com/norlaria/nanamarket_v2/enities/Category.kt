/*
 * Models a product category that Gson fills from JSON and that can hold a nested list of
 * subcategories of the same type. It is Parcelable so Android components can pass it to each
 * other. The private image and storeId fields are read through img and storeID; storeId has no
 * SerializedName and is marked Expose with both directions off. Equality, hashing and toString
 * cover all thirteen fields and descend into subcategories. The parcel writer and ParcelCreator
 * read and write fields in the same order and recurse through the tree depth first.
 */
package com.norlaria.nanamarket_v2.enities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Category(
    @field:SerializedName("category_id") val catId: String = "",
    @field:SerializedName("title") val title: String = "",
    @field:SerializedName("products_counts") val count: String? = "",
    @field:SerializedName("description") val description: String? = "",
    @field:SerializedName("icon") val icon: String? = "",
    @field:SerializedName("mixpanel_category_name") val mixpanelCategoryName: String? = "",
    @field:SerializedName("is_offer") val isOffer: Int = 0,
    @field:SerializedName("count_search_item") val countSearchItem: Int = 0,
    @Expose(serialize = false, deserialize = false) private val storeId: String? = "",
    @field:SerializedName("parent") val parent: String? = null,
    @field:SerializedName("image") private val image: String? = null,
    @field:SerializedName("sub_categories") val subCategories: List<Category>? = null,
    @field:SerializedName("subtitle") val subtitle: String? = null
) : BaseItem(), Parcelable {
    /**
     * Read-only view of the private image field; toString labels it img.
     */
    val img: String?
        get() = image

    val storeID: String?
        get() = storeId

    override fun describeContents() = 0
    /**
     * subCategories is compared with List equality, which calls equals on each nested Category, so
     * two categories are equal only if their trees match at every level.
     */
    override fun equals(other : Any?) : Boolean {
        if(this === other) return true
        if( other !is Category) return false
        val otherMyClass : Category = other
        if( this.catId != otherMyClass.catId ) return false
		if( this.title != otherMyClass.title ) return false
		if( this.count != otherMyClass.count ) return false
		if( this.description != otherMyClass.description ) return false
		if( this.icon != otherMyClass.icon ) return false
		if( this.mixpanelCategoryName != otherMyClass.mixpanelCategoryName ) return false
		if( this.isOffer != otherMyClass.isOffer ) return false
		if( this.countSearchItem != otherMyClass.countSearchItem ) return false
		if( this.storeId != otherMyClass.storeId ) return false
		if( this.parent != otherMyClass.parent ) return false
		if( this.image != otherMyClass.image ) return false
		if( this.subCategories != otherMyClass.subCategories ) return false
		if( this.subtitle != otherMyClass.subtitle ) return false
        return true
    }
    override fun hashCode() : Int {
        var result : Int = 0
        // catId and title are non-null and are hashed directly; the Int fields isOffer and
        // countSearchItem are added as their own values.
        result = 31 * result + catId.hashCode()
		result = 31 * result + title.hashCode()
		result = 31 * result + (count?.hashCode() ?: 0)
		result = 31 * result + (description?.hashCode() ?: 0)
		result = 31 * result + (icon?.hashCode() ?: 0)
		result = 31 * result + (mixpanelCategoryName?.hashCode() ?: 0)
		result = 31 * result + isOffer
		result = 31 * result + countSearchItem
		result = 31 * result + (storeId?.hashCode() ?: 0)
		result = 31 * result + (parent?.hashCode() ?: 0)
		result = 31 * result + (image?.hashCode() ?: 0)
		// List hashCode folds in each child's hashCode, so the cost grows with the size of the
		// whole tree.
		result = 31 * result + (subCategories?.hashCode() ?: 0)
		result = 31 * result + (subtitle?.hashCode() ?: 0)
        return result
    }
    override fun toString() : String {
        val sb : StringBuilder = StringBuilder()
        sb.append( "Category" )
        sb.append( "(" )
        sb.append( "catId=" ) 
		sb.append( catId ) 
        sb.append( ", " ) 
        sb.append( "title=" ) 
		sb.append( title ) 
        sb.append( ", " ) 
        sb.append( "count=" ) 
		sb.append( count ) 
        sb.append( ", " ) 
        sb.append( "description=" ) 
		sb.append( description ) 
        sb.append( ", " ) 
        sb.append( "icon=" ) 
		sb.append( icon ) 
        sb.append( ", " ) 
        sb.append( "mixpanelCategoryName=" ) 
		sb.append( mixpanelCategoryName ) 
        sb.append( ", " ) 
        sb.append( "isOffer=" ) 
		sb.append( isOffer ) 
        sb.append( ", " ) 
        sb.append( "countSearchItem=" ) 
		sb.append( countSearchItem ) 
        sb.append( ", " ) 
        sb.append( "storeID=" ) 
		sb.append( storeId ) 
        sb.append( ", " ) 
        sb.append( "parent=" ) 
		sb.append( parent ) 
        sb.append( ", " ) 
        sb.append( "img=" ) 
		sb.append( image ) 
        sb.append( ", " ) 
        sb.append( "subCategories=" ) 
		sb.append( subCategories ) 
        sb.append( ", " ) 
        sb.append( "subtitle=" ) 
		sb.append( subtitle ) 
        sb.append( ")" )
        return sb.toString() 
    }
    override fun writeToParcel(out: Parcel, flags: Int) {
        // catId and title are never null, so createFromParcel can read them back with the non-null
        // assertion.
        out.writeString(catId as String)
		out.writeString(title as String)
		out.writeString(count)
		out.writeString(description)
		out.writeString(icon)
		out.writeString(mixpanelCategoryName)
		out.writeInt(isOffer as Int)
		out.writeInt(countSearchItem as Int)
		out.writeString(storeId)
		out.writeString(parent)
		out.writeString(image)
		// The 0/1 flag keeps a null list apart from an empty one. When the list is present, its
		// size follows and each child writes itself inline; for example, one leaf child writes 1,
		// 1, then the child's fields, including its own flag 0.
		out.writeInt( if (subCategories == null) 0 else 1 )
        subCategories ?. let { out.writeInt(it.size); for( item in it ) { item.writeToParcel(out, flags)}  }
		out.writeString(subtitle)
    }
    class ParcelCreator : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {
            // Reads in exactly the order writeToParcel wrote. For subCategories the flag comes
            // first. The until range calls readInt once, for the size, and each child is then
            // rebuilt recursively through CREATOR before subtitle is read.
            return Category(
                catId = parcel.readString()!!,
				title = parcel.readString()!!,
				count = parcel.readString(),
				description = parcel.readString(),
				icon = parcel.readString(),
				mixpanelCategoryName = parcel.readString(),
				isOffer = parcel.readInt()  ?: 0,
				countSearchItem = parcel.readInt()  ?: 0,
				storeId = parcel.readString(),
				parent = parcel.readString(),
				image = parcel.readString(),
                subCategories = if (parcel.readInt() == 0) null else ArrayList<Category>().also { for( i in  0 until parcel.readInt()) {it.add(Category.CREATOR.createFromParcel(parcel))} },
				subtitle = parcel.readString()
            )
        }
        override fun newArray(size: Int) = arrayOfNulls<Category>(size)
    }
    companion object {
        /**
         * Also used by createFromParcel to rebuild each nested subcategory.
         */
        @JvmField val CREATOR: Parcelable.Creator<Category> = ParcelCreator()
    }
}
