/*
 * Parcelize adapter that stores a nullable JSONObject as its string form; a null object is written
 * as the text null and read back as null.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download

import android.os.Parcel
import kotlinx.parcelize.Parceler
import org.json.JSONObject

internal object JSONParceler : Parceler<JSONObject?> {
    override fun create(parcel: Parcel): JSONObject? = parcel.readString()?.takeIf { it != "null" }?.let(::JSONObject)

    override fun JSONObject?.write(parcel: Parcel, flags: Int) {
        parcel.writeString(this.toString())
    }
}
