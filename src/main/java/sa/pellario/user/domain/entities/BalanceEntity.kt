/*
 * Holds a user's balance figure, details link, amount, period text and expiry-soon flag, and
 * flattens them into a Parcel field by field. createFromParcel must read in exactly the order
 * writeToParcel writes: a flag-prefixed float, then three strings, then the boolean as an int.
 */
package sa.pellario.user.domain.entities

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class BalanceEntity(
    val balance: Float?,
    val balanceDetailsUrl: String?,
    val amount: String?,
    val period: String?,
    val isExpireSoon: Boolean
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, i: Int) {
        // A nullable float has no direct Parcel form, so a 0/1 marker goes first. For example,
        // null writes only 0, while 12.5 writes 1 and then 12.5.
        if (balance == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(balance)
        }
        out.writeString(balanceDetailsUrl)
        out.writeString(amount)
        out.writeString(period)
        out.writeInt(if (isExpireSoon) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<BalanceEntity> {
        override fun createFromParcel(parcel: Parcel): BalanceEntity {
            return BalanceEntity(
                balance = if (parcel.readInt() != 0) parcel.readFloat() else null,
                balanceDetailsUrl = parcel.readString(),
                amount = parcel.readString(),
                period = parcel.readString(),
                isExpireSoon = parcel.readInt() != 0
            )
        }

        override fun newArray(i: Int): Array<BalanceEntity?> {
            return arrayOfNulls(i)
        }
    }
}
