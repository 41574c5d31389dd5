/*
 * Three-level region tree (region, City, Area) that Gson fills from the short JSON keys n, pc, ac,
 * c and a. Each level's deepCopy rebuilds that level and the levels under it with new lists.
 * Changing a copy's lists therefore leaves the original unchanged, while the immutable strings are
 * shared.
 */
package com.syvonix.lib.applet.picker.linkage.model

import com.google.gson.annotations.SerializedName

data class RegionModel(
    @SerializedName("n")
    val name: String = "",

    @SerializedName("pc")
    val postalCode: String = "",

    @SerializedName("ac")
    val areaCode: String = "",

    @SerializedName("c")
    val city: MutableList<City> = mutableListOf()
) {
    /**
     * A plain data-class copy() would share the same city list. This copies each City, and each
     * City in turn copies its areas.
     */
    fun deepCopy(): RegionModel {
        val cityList = mutableListOf<City>()
        city.forEach {
            cityList.add(it.deepCopy())
        }
        return RegionModel(name, postalCode, areaCode, cityList)
    }

    data class City(
        @SerializedName("n")
        val name: String = "",

        @SerializedName("pc")
        val postalCode: String = "",

        @SerializedName("ac")
        val areaCode: String = "",

        @SerializedName("a")
        val area: MutableList<Area> = mutableListOf()
    ) {
        fun deepCopy(): City {
            val areaList = mutableListOf<Area>()
            area.forEach {
                areaList.add(it.deepCopy())
            }
            return City(name, postalCode, areaCode, areaList)
        }

        /**
         * Leaf level with no child list, so its deepCopy only needs a new instance.
         */
        data class Area(
            @SerializedName("n")
            val name: String = "",

            @SerializedName("pc")
            val postalCode: String = "",

            @SerializedName("ac")
            val areaCode: String = ""
        ) {
            fun deepCopy(): Area {
                return Area(name, postalCode, areaCode)
            }
        }
    }
}
