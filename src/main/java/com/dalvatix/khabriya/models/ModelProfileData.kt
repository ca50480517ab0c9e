/*
 * Holds a user's profile fields and flattens them into a Parcel so the whole record can be rebuilt
 * elsewhere. writeToParcel emits twelve strings and one int, and the Parcel constructor reads them
 * back in the same order, so both sides must change together.
 */
package com.dalvatix.khabriya.models

import android.os.Parcel
import android.os.Parcelable

/**
 * is_new has no default, so every caller must pass it even when all the strings keep their empty
 * defaults.
 */
data class ModelProfileData(
    var first_name: String = "",
    var id: String = "",
    var last_name: String = "",
    var email: String = "",
    var language: String = "",
    var location: String = "",
    var phone: String = "",
    var code: String = "",
    var is_new: Boolean,
    var user_name: String = "",
    var display_name: String = "",
    var avatar: String = "",
    var logo: String = ""
) : Parcelable {
    /**
     * Each readString is forced non-null with !!, so a parcel holding a null string throws here.
     * The ninth value read is an int, which becomes is_new and is true when nonzero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(first_name)
        parcel.writeString(id)
        parcel.writeString(last_name)
        parcel.writeString(email)
        parcel.writeString(language)
        parcel.writeString(location)
        parcel.writeString(phone)
        parcel.writeString(code)
        parcel.writeInt(if (is_new) 1 else 0)
        parcel.writeString(user_name)
        parcel.writeString(display_name)
        parcel.writeString(avatar)
        parcel.writeString(logo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelProfileData> {
        override fun createFromParcel(parcel: Parcel): ModelProfileData {
            return ModelProfileData(parcel)
        }

        override fun newArray(size: Int): Array<ModelProfileData?> {
            return arrayOfNulls(size)
        }
    }

}
