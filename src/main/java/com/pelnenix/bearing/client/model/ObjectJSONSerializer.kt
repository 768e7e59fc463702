package com.pelnenix.bearing.client.model

import org.json.JSONArray

object ObjectJSONSerializer {
    /** Makes a record of each object of [array], of the model class its "type" names. */
    @JvmStatic
    fun deserializeJSONObject(array: JSONArray): Any = (0 until array.length()).map { index ->
        val json = array.getJSONObject(index)
        (Class.forName(SyncObject::class.java.getPackage()!!.name + "." + json.getString("type")).newInstance() as SyncObject)
            .apply { json.keys().forEach { key -> if (key != "type") put(key, json.getString(key)) } }
    }
}
