/*
 * Maps addresses between the screen's Address, the stored AddressEntity and the AddressModel from
 * the create/update call. The manual-title flag is an Int in Address and a Boolean in the entity.
 * AddressModel has no such flag and no type fields, so those values are lost on any path through
 * it.
 */
package mappers

import com.norlaria.nanamarket.address.model.Address
import models.AddressModel
import nana.client.address.boundaries.entities.AddressEntity

/**
 * Converts between the screen's Address, the stored AddressEntity and the AddressModel.
 * Address keeps coordinates as strings; a string that is not a number maps to null.
 */
object AddressMapper {

    /**
     * A null accuracy becomes 0, so a round trip through toEntity gives accuracy 0 back, not null.
     * A true flag becomes 1 and a false one 0.
     */
    fun toAddress(entity: AddressEntity): Address = Address(
        addressId = entity.id,
        latitude = entity.latitude?.toString(),
        longitude = entity.longitude?.toString(),
        title = entity.title,
        location = entity.location,
        kind = entity.kind,
        accuracy = entity.accuracy ?: 0,
        city = entity.city,
        manuallyUpdateTitle = if (entity.manuallyUpdateTitle) 1 else 0,
        type = entity.type,
        typeFirstInfo = entity.typeFirstInfo
    )

    /**
     * Only a flag of exactly 1 reads as true, so 2 or -1 read as false. A coordinate of "12.5"
     * becomes 12.5, and "abc" becomes null.
     */
    fun toEntity(address: Address): AddressEntity = AddressEntity(
        id = address.addressId,
        latitude = address.latitude?.toDoubleOrNull(),
        longitude = address.longitude?.toDoubleOrNull(),
        title = address.title,
        location = address.location,
        kind = address.kind,
        accuracy = address.accuracy,
        city = address.city,
        manuallyUpdateTitle = address.manuallyUpdateTitle == 1,
        type = address.type,
        typeFirstInfo = address.typeFirstInfo
    )

    /**
     * The flag is set to false, and type and typeFirstInfo take AddressEntity's defaults. The
     * model's apartment, addressType and floor are not carried over.
     */
    fun toEntity(model: AddressModel): AddressEntity = AddressEntity(
        id = model.id,
        latitude = model.latitude,
        longitude = model.longitude,
        title = model.title,
        location = model.location,
        kind = model.kind,
        accuracy = model.accuracy,
        city = model.city,
        manuallyUpdateTitle = false
    )

    /**
     * Drops type, typeFirstInfo and the manual-title flag. The model's apartment, addressType and
     * floor stay at their null defaults.
     */
    fun toModel(address: Address): AddressModel = AddressModel(
        id = address.addressId,
        kind = address.kind,
        title = address.title,
        latitude = address.latitude?.toDoubleOrNull(),
        longitude = address.longitude?.toDoubleOrNull(),
        city = address.city,
        accuracy = address.accuracy,
        location = address.location
    )
}

fun AddressEntity.toAddress(): Address = AddressMapper.toAddress(this)
