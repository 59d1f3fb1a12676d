/*
 * Turns column types Room cannot store directly into strings and back. String, Int and Image lists
 * become JSON arrays through Gson, a Uri becomes its text form, and Location and Department
 * objects become JSON objects. Room calls the matching pair for each converted field when it
 * writes and reads rows.
 */
package com.dev.common.data.local

import android.location.Location
import android.net.Uri
import androidx.room.TypeConverter
import com.dev.common.models.oauth.Department
import com.dev.common.models.oauth.Image
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Collections

class Converters {

    var gson: Gson = Gson()

    @TypeConverter
    fun stringToList(data: String?): List<String?>? {
        // A null column reads back as an empty list, but listToString writes null for a null list,
        // so a saved null list comes back empty rather than null.
        if (data == null) {
            return Collections.emptyList<String>()
        }
        // The TypeToken keeps the element type that erasure would otherwise lose, so Gson builds a
        // list of strings; for example, the column text ["a","b"] becomes a two-item list.
        val listType = object : TypeToken<List<String?>?>() {}.type
        return gson.fromJson<List<String?>?>(data, listType)
    }

    @TypeConverter
    fun listToString(someObjects: List<String?>?): String? {
        if (someObjects != null) return gson.toJson(someObjects)
        return null
    }

    @TypeConverter
    fun fromString(value: String?): Uri? {
        return if (value == null) null else Uri.parse(value)
    }

    @TypeConverter
    fun toString(uri: Uri?): String? {
        return if (uri == null) null else uri.toString()
    }

    @TypeConverter
    fun fromLocation(value: Location?): String? {
        // The Location and Department converters create a new default Gson on each call instead of
        // using the gson field, but the JSON they write is the same.
        return if (value == null) null else Gson().toJson(value)
    }

    @TypeConverter
    fun toLocation(value: String?): Location? {
        return if (value == null) null else Gson().fromJson(value, Location::class.java)
    }

    @TypeConverter
    fun fromDepartment(value: Department?): String? {
        return if (value == null) null else Gson().toJson(value)
    }

    @TypeConverter
    fun toDepartment(value: String?): Department? {
        return if (value == null) null else Gson().fromJson(value, Department::class.java)
    }


    @TypeConverter
    fun stringintsToList(data: String?): List<Int?>? {
        if (data == null) {
            return Collections.emptyList<Int>()
        }
        val listType = object : TypeToken<List<Int?>?>() {}.type
        return gson.fromJson<List<Int?>?>(data, listType)
    }

    @TypeConverter
    fun listintsToString(someObjects: List<Int?>?): String? {
        if (someObjects != null) return gson.toJson(someObjects)
        return null
    }

    @TypeConverter
    fun stringgalleryToList(data: String?): List<Image?>? {
        if (data == null) {
            return Collections.emptyList<Image>()
        }
        val listType = object : TypeToken<List<Image?>?>() {}.type
        return gson.fromJson<List<Image?>?>(data, listType)
    }

    @TypeConverter
    fun listgalleryToString(someObjects: List<Image?>?): String? {
        if (someObjects != null) return gson.toJson(someObjects)
        return null
    }

}
