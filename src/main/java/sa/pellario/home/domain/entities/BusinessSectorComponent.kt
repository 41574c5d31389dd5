/*
 * Wraps a BusinessSectorEntity as a home component, compares components by sector id, and parcels
 * by delegating straight to the sector's own write and CREATOR.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

import component.HomeComponent

data class BusinessSectorComponent(
    val businessSector: BusinessSectorEntity
) : HomeComponent, Parcelable {

    /**
     * Returns false for any other component type; otherwise only the sector ids are compared, so
     * changed stores or titles don't make it a different component.
     */
    override fun isSameComponent(component: HomeComponent): Boolean {
        if (component !is BusinessSectorComponent) return false
        return component.businessSector.id == businessSector.id

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessSectorComponent> =
            object : Parcelable.Creator<BusinessSectorComponent> {
                override fun createFromParcel(parcel: Parcel) =
                    BusinessSectorComponent(
                        BusinessSectorEntity.CREATOR.createFromParcel(parcel)
                    )

                override fun newArray(size: Int) = arrayOfNulls<BusinessSectorComponent?>(size)
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        businessSector.writeToParcel(dest, flags)
    }
}
