/*
 * Wraps profile data with a message and a token, and parcels them by nesting the profile's own
 * parcel layout ahead of the two strings.
 */
package com.dalvatix.khabriya.models

import android.os.Parcel
import android.os.Parcelable

data class ModelProfileObj(val data: ModelProfileData,
                           var message: String = "",
                           var token: String = ""
): BaseModel(),Parcelable{

    /**
     * Reads the nested profile first through its CREATOR, which consumes exactly the fields
     * ModelProfileData writes, leaving the parcel positioned at message and then token.
     */
    constructor(parcel: Parcel) : this(
        ModelProfileData.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data.writeToParcel(parcel, flags)
        parcel.writeString(message)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelProfileObj> {
        override fun createFromParcel(parcel: Parcel): ModelProfileObj {
            return ModelProfileObj(parcel)
        }

        override fun newArray(size: Int): Array<ModelProfileObj?> {
            return arrayOfNulls(size)
        }
    }

}
