/*
 * Saves any object in preferences as text and reads it back. saveObj2Sp writes it with Java
 * serialization, Base64-encodes the bytes and assigns them to a preference-delegated string.
 * queryObj2Sp reverses this, so both calls need the same key.
 */
package com.oblerel.stucloud.utils

import android.content.Context

import com.oblerel.stucloud.extentions.DelegatesExt

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object SharedPrefUtils {
    fun saveObj2Sp(context: Context, key: String, obj: Any){
        val bos = ByteArrayOutputStream()
        var value: String by DelegatesExt.preference(context, key, "")
        try {
            val oos = ObjectOutputStream(bos)
            // A non-Serializable object throws an IOException here, which is caught, leaving the
            // stored entry unchanged.
            oos.writeObject(obj)
            value = Base64.encode(bos.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace();
        }
    }

    fun queryObj2Sp(context: Context, key: String):Any?{
        val value: String? by DelegatesExt.preference(context, key, "")
        var o: Any? = null
        // An absent or empty entry skips decoding, so null is returned.
        if (value != null && value != "") {
            val valueBytes: ByteArray = Base64.decode(value!!)
            val bis = ByteArrayInputStream(valueBytes)
            try {
                val ois = ObjectInputStream(bis)
                o = ois.readObject();
            } catch (e: IOException) {
                e.printStackTrace();
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        }
        return o
    }
}
