/*
 * Wraps a ConfigData so it can travel in a Parcel; writing and reading both pass straight to
 * ConfigData, and the wrapper adds no fields of its own.
 */
package com.dalvatix.khabriya.models

import android.os.Parcel
import android.os.Parcelable

data class ModelConfig(

	val data: ConfigData
) : BaseModel(), Parcelable {

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		data.writeToParcel(parcel,flags)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<ModelConfig> {
		override fun createFromParcel(parcel: Parcel): ModelConfig {
			// This must mirror writeToParcel, which writes only the fields of data.
			return ModelConfig(ConfigData.CREATOR.createFromParcel(parcel))
		}

		override fun newArray(size: Int): Array<ModelConfig?> {
			return arrayOfNulls(size)
		}
	}
}
