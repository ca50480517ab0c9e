/*
 * Carries one follow flag and moves it through an Android Parcel as an int, where any nonzero
 * value reads back as true.
 */
package com.dalvatix.khabriya.models

import android.os.Parcel
import android.os.Parcelable

data class ModelIsFollowing(val following: Boolean) : BaseModel(), Parcelable {

    /**
     * Reads the one int written by writeToParcel, so the order and count of reads must match the
     * writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (following) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelIsFollowing> {
        override fun createFromParcel(parcel: Parcel): ModelIsFollowing {
            return ModelIsFollowing(parcel)
        }

        override fun newArray(size: Int): Array<ModelIsFollowing?> {
            return arrayOfNulls(size)
        }
    }
}
