/*
 * Carries an active order's display fields as a home component that can be passed through an
 * Android Parcel. writeToParcel and CREATOR must stay in lockstep: first the six strings in
 * declaration order, then stepInProgress as an int.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

import component.HomeComponent

import util.StringUtils

data class ActiveOrderEntity(
    val id: String = "",
    val deliveryTitle: String = "",
    val timeSlotDescription: String = "",
    val storeName: String = "",
    val levelDescription: String = "",
    val level: String = "",
    val stepInProgress: Int = 0,
) : HomeComponent, Parcelable {

    /**
     * Matches only another ActiveOrderEntity with an equal id. Two instances with different titles
     * or steps still count as the same component, unlike data-class equality, which compares every
     * field.
     */
    override fun isSameComponent(component: HomeComponent): Boolean {
        if(component !is ActiveOrderEntity) return false
        return component.id == id
    }

    fun hasId() = !StringUtils.isBlank(id)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActiveOrderEntity> = object : Parcelable.Creator<ActiveOrderEntity> {
            override fun createFromParcel(parcel: Parcel) =
                ActiveOrderEntity(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt()
                )

            override fun newArray(size: Int) = arrayOfNulls<ActiveOrderEntity?>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(deliveryTitle)
        dest.writeString(timeSlotDescription)
        dest.writeString(storeName)
        dest.writeString(levelDescription)
        dest.writeString(level)
        dest.writeInt(stepInProgress)
    }
}
