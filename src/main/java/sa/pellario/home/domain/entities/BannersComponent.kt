/*
 * Wraps a BannerContainerEntity as a home component; parceling delegates entirely to the container
 * and adds no fields of its own.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

import component.HomeComponent

data class BannersComponent(
    val bannersContainer: BannerContainerEntity
) : HomeComponent, Parcelable {

    /**
     * Identity is the container id, so a container with the same id but different banners still
     * matches.
     */
    override fun isSameComponent(component: HomeComponent): Boolean {
        if(component !is BannersComponent) return false
        return component.bannersContainer.id == bannersContainer.id
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannersComponent> = object : Parcelable.Creator<BannersComponent> {
            override fun createFromParcel(parcel: Parcel) =
                BannersComponent(
                    BannerContainerEntity.CREATOR.createFromParcel(parcel)
                )

            override fun newArray(size: Int) = arrayOfNulls<BannersComponent?>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the container's fields directly, which lets CREATOR read them back through the
        // container's own CREATOR.
        bannersContainer.writeToParcel(dest, flags)
    }
}
