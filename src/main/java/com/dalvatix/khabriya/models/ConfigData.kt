/*
 * Parcelable holder for four config strings, written and read in the same fixed order so an
 * instance can pass between Android components.
 */
package com.dalvatix.khabriya.models

import android.os.Parcel
import android.os.Parcelable

data class ConfigData (
    val url: String,
    val version: String,
    val video_url: String,
    val media_url: String
):Parcelable{
    override fun describeContents(): Int {
        return 0;
    }

    /**
     * This field order must match createFromParcel, which reads the values back by position.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        out.writeString(version)
        out.writeString(video_url)
        out.writeString(media_url)
    }

    companion object CREATOR : Parcelable.Creator<ConfigData> {
        /**
         * Each read uses !!, so a null string in the parcel throws.
         */
        override fun createFromParcel(parcel: Parcel): ConfigData {
            return ConfigData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ConfigData?> {
            return arrayOfNulls(size)
        }
    }

}
