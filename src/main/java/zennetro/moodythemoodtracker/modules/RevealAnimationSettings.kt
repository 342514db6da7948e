/*
 * Carries a center point and a size as four ints that can travel through a Parcel, such as in an
 * Intent or Bundle.
 */
package zennetro.moodythemoodtracker.modules

import android.os.Parcel
import android.os.Parcelable

data class RevealAnimationSettings(
    var centerX: Int, var centerY: Int, var width: Int, var height: Int
) : Parcelable {
    /**
     * Reads the ints in the same order writeToParcel writes them. Changing either order would swap
     * the values without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(centerX)
        parcel.writeInt(centerY)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int {
        // Zero marks the object as holding no file descriptors.
        return 0
    }

    /**
     * Android looks up the Parcelable creator by the name CREATOR, so this companion's name must
     * stay.
     */
    companion object CREATOR : Parcelable.Creator<RevealAnimationSettings> {
        override fun createFromParcel(parcel: Parcel): RevealAnimationSettings {
            return RevealAnimationSettings(parcel)
        }

        override fun newArray(size: Int): Array<RevealAnimationSettings?> {
            return arrayOfNulls(size)
        }
    }
}
