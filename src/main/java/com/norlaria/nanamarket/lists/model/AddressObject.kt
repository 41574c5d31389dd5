/*
 * Holds a location id with its latitude and longitude as strings; the empty constructor lets
 * reflection-based mappers create it.
 */
package com.norlaria.nanamarket.lists.model

import androidx.annotation.Keep

@Keep
class AddressObject {
    var id : String? = null
    var longitude : String? = null
    var latitude : String? = null
    /**
     * Takes latitude before longitude, the reverse of the field order.
     */
    constructor(id: String, latitude : String, longitude: String) {
        this.id = id
        this.longitude = longitude
        this.latitude = latitude
    }
    constructor()
}
