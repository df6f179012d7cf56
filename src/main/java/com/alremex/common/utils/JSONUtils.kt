/*
 * Gathers helpers for Gson JSON trees: key lookup, structural comparison, copying, conversion to
 * and from org.json types, and two Parceler converters that write a JsonObject or JsonArray into
 * an Android Parcel. The object converter writes a tagged stream of key, DataType name and
 * payload, and reads it back by recursing through addToArray. Reading must therefore consume
 * exactly the tokens that writing produced, in the same order. The array converter instead stores
 * a count and each element's JSON text. The class holds no state; only the Parcel passes between
 * calls.
 */
package com.alremex.common.utils

import android.os.Parcel
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.parceler.ParcelConverter
import java.math.BigDecimal

class JSONUtils {
    /**
     * Scans the array linearly, comparing target.equals against each opt value; an empty array
     * returns false. Values are compared as stored, so a boxed Int 1 does not match a stored Long
     * 1.
     */
    fun contains(array: JSONArray, target: Any): Boolean {
        val l = array.length()
        for (i in 0 until l) {
            if (target == array.opt(i)) {
                return true
            }
        }
        return false
    }

    fun fromString(json: String): JsonObject {
        // asJsonObject throws IllegalStateException when the top-level value is not an object,
        // e.g. for the text "[1]".
        val parse = JsonParser().parse(json)
        return parse.asJsonObject
    }

    /**
     * Tries the keys in order and returns the first value whose string form is non-empty; e.g.
     * {"a":"","b":"x"} with keys a, b gives "x". If every present key holds "", the last of those
     * empty strings is returned; if no key is present, the result is null.
     */
    fun tryGet(json: JsonObject, vararg keys: String): String? {
        var result: String? = null
        for (key in keys) {
            val element = json.get(key)
            if (element != null) {
                result = element.asString
                if (result != null && result.isNotEmpty()) {
                    return result
                }
            }
        }
        return result
    }

    /**
     * Removes the field in place from every element that has it. Each element must be a
     * JsonObject, because asJsonObject throws for any other kind.
     */
    fun remove(array: JsonArray, field: String) {
        for (element in array) {
            if (element.asJsonObject.has(field)) {
                element.asJsonObject.remove(field)
            }
        }
    }

    /**
     * Compares structurally. JSON null matches only null, objects go through equalObjects (key
     * order ignored), primitives use JsonPrimitive.equals, and arrays are compared element by
     * element in order, so [1,2] and [2,1] differ.
     */
    fun equal(element1: JsonElement, element2: JsonElement): Boolean {
        if (element1.isJsonNull) {
            if (!element2.isJsonNull) {
                return false
            }
        } else if (element1.isJsonObject) {
            if (!element2.isJsonObject) {
                return false
            }
            if (!equalObjects(element1.asJsonObject, element2.asJsonObject)) {
                return false
            }
        } else if (element1.isJsonPrimitive) {
            if (!element2.isJsonPrimitive) {
                return false
            }
            if (element1.asJsonPrimitive != element2.asJsonPrimitive) {
                return false
            }
        } else {
            //we must have an array, if we're not, we have a problem
            if (!element2.isJsonArray) {
                return false
            }
            val array1 = element1.asJsonArray
            val array2 = element2.asJsonArray
            // Checking sizes first ensures the indexed loop below never reads past the end of
            // array2.
            if (array1.size() != array2.size()) {
                return false
            }
            val size = array1.size()
            for (i in 0 until size) {
                val j1 = array1.get(i)
                val j2 = array2.get(i)
                if (!equal(j1, j2)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Equal sizes plus every key of one being present in two with an equal value means the key
     * sets are identical, so no reverse pass is needed.
     */
    private fun equalObjects(one: JsonObject?, two: JsonObject?): Boolean {
        if (one == null && two == null) {
            return true
        } else if (one == null || two == null) {
            return false
        }
        if (one.size() != two.size()) {
            return false
        }
        for ((key, value) in one.entrySet()) {
            if (!two.has(key)) {
                return false
            }
            val element = two.get(key)
            if (!equal(value, element)) {
                return false
            }
        }
        return true
    }

    /**
     * Copies by serializing to text and parsing it again, so the result shares no nodes with the
     * input; a null input returns null.
     */
    fun deepCopy(element: JsonElement?): JsonElement? {
        if (element == null) {
            return null
        }
        val elementString = element.toString()
        return JsonParser().parse(elementString)
    }

    /**
     * Rebuilds each element as a JSONObject from its text. Every element must be a JsonObject, or
     * asJsonObject throws.
     */
    @Throws(JSONException::class)
    fun convert(array: JsonArray): JSONArray {
        val jsonArray = JSONArray()
        for (element in array) {
            jsonArray.put(convert(element))
        }
        return jsonArray
    }

    /**
     * Carries over only object elements. Any element that is not a JSONObject (a string, number,
     * nested array or null) is added as JsonNull, so positions stay aligned. A null array returns
     * null.
     */
    fun convert(array: JSONArray?): JsonArray? {
        if (array == null) {
            return null
        }
        val jsonArray = JsonArray()
        val l = array.length()
        for (i in 0 until l) {
            val value = array.optJSONObject(i)
            if (value == null) {
                jsonArray.add(JsonNull.INSTANCE)
            } else {
                jsonArray.add(convert(value))
            }
        }
        return jsonArray
    }

    private fun convert(element: JsonElement): JSONObject {
        return JSONObject(element.asJsonObject.toString())
    }

    /**
     * Copies only flat string, number and boolean values. Any other value, including a nested
     * object, an array or JSONObject.NULL, throws IllegalStateException.
     */
    private fun convert(obj: JSONObject): JsonObject {
        val result = JsonObject()
        for (key in obj.keys()) {
            val v = obj.opt(key)
            when (v) {
                is String -> result.addProperty(key, v)
                is Number -> result.addProperty(key, v)
                is Boolean -> result.addProperty(key, v)
                else -> throw IllegalStateException("Unsupported JSON data type " + v.javaClass.name)
            }
        }
        return result
    }

    /**
     * Parcel layout per property: key, DataType name, then the payload. Arrays are a DataType
     * name, then each element with its own DataType name, then ARRAY_END. A nested object is
     * OBJECT, its entry count, then its entries. Numbers travel as their decimal text, booleans as
     * 1/0 and JSON null as a STRING with a null payload.
     */
    class JsonObjectParcelConverter : ParcelConverter<JsonObject> {
        /**
         * The constant names are written to the parcel as strings and read back with valueOf, so
         * renaming a constant stops data written under the old name from being read.
         */
        internal enum class DataType {
            STRING,
            NUMBER,
            BOOLEAN,
            ARRAY,
            OBJECT
        }

        companion object {
            /**
             * Marks the end of an array's elements, because an array's length is not written. It
             * must differ from every DataType name.
             */
            private val ARRAY_END = "JSON_ARRAY_END"
        }

        /**
         * A null input writes nothing, which fromParcel reads back as an empty object.
         * writeElement also calls this for nested objects after writing their entry count.
         */
        override fun toParcel(input: JsonObject?, parcel: Parcel) {
            if (input != null) {
                for ((key, value) in input.entrySet()) {
                    parcel.writeString(key)
                    writeElement(parcel, value)
                }
            }
        }

        private fun writeElement(parcel: Parcel, value: JsonElement) {
            if (value.isJsonObject) {
                parcel.writeString(DataType.OBJECT.name)
                // The count tells addToArray how many entries to read back, since nested entries
                // have no end marker.
                parcel.writeInt(value.asJsonObject.size())
                toParcel(value.asJsonObject, parcel)
            } else if (value.isJsonPrimitive) {
                val requiredPrimitive = value.asJsonPrimitive
                if (requiredPrimitive.isString) {
                    parcel.writeString(DataType.STRING.name)
                    parcel.writeString(requiredPrimitive.asString)
                } else if (requiredPrimitive.isNumber) {
                    parcel.writeString(DataType.NUMBER.name)
                    // The number travels as text and is read back as a BigDecimal, so an Integer
                    // or Double value comes back as a BigDecimal after a round trip.
                    parcel.writeString(requiredPrimitive.asString)
                } else if (requiredPrimitive.isBoolean) {
                    parcel.writeString(DataType.BOOLEAN.name)
                    parcel.writeInt(if (requiredPrimitive.asBoolean) 1 else 0)
                }
            } else if (value.isJsonNull) {
                parcel.writeString(DataType.STRING.name)
                // JSON null reuses the STRING tag; the null payload is what tells the reader to
                // restore JsonNull.
                parcel.writeString(null)
            } else {
                parcel.writeString(DataType.ARRAY.name)
                // Each element writes its own tag, so an array may mix types and nest arrays or
                // objects.
                for (element in value.asJsonArray) {
                    writeElement(parcel, element)
                }
                parcel.writeString(ARRAY_END)
            }
        }

        /**
         * Reads key, tag and payload triples until the parcel has no bytes left, so the object
         * must be the last thing in the parcel. Top-level scalars are decoded here; nested arrays
         * and objects are passed to addToArray.
         */
        override fun fromParcel(parcel: Parcel): JsonObject {
            val result = JsonObject()

            while (parcel.dataAvail() > 0) {
                val key = parcel.readString()
                val dataTypeName = parcel.readString()
                // valueOf throws IllegalArgumentException for an unknown tag name.
                val dataType = DataType.valueOf(dataTypeName!!)
                when (dataType) {
                    JsonObjectParcelConverter.DataType.STRING -> {
                        val stringValue = parcel.readString()
                        if (stringValue == null) {
                            result.add(key!!, JsonNull.INSTANCE)
                        } else {
                            result.addProperty(key!!, stringValue)
                        }
                    }
                    JsonObjectParcelConverter.DataType.NUMBER -> {
                        val numberValue = BigDecimal(parcel.readString()!!)
                        result.addProperty(key!!, numberValue)
                    }
                    JsonObjectParcelConverter.DataType.BOOLEAN -> {
                        val intValue = parcel.readInt()
                        result.addProperty(key!!, intValue == 1)
                    }
                    JsonObjectParcelConverter.DataType.ARRAY -> {
                        //the number of elements is not known, read until the end marker
                        val array = JsonArray()
                        var arrayDataTypeName = parcel.readString()

                        // The loop reads each element's tag here, and addToArray reads that
                        // element's payload, until the end marker appears.
                        while (arrayDataTypeName != ARRAY_END) {
                            val arrayDataType = DataType.valueOf(arrayDataTypeName!!)
                            addToArray(parcel, array, arrayDataType)
                            arrayDataTypeName = parcel.readString()
                        }
                        result.add(key!!, array)
                    }
                    JsonObjectParcelConverter.DataType.OBJECT -> {
                        // addToArray can only append to an array, so a one-slot holder captures
                        // the decoded object. The OBJECT tag has already been read; addToArray
                        // reads the entry count next.
                        val holder = JsonArray()
                        addToArray(parcel, holder, dataType)
                        result.add(key!!, holder.get(0))
                    }
                }
            }
            return result
        }

        /**
         * Decodes one payload of a type the caller has already read and appends it to the array,
         * recursing for nested arrays and objects.
         */
        private fun addToArray(parcel: Parcel, array: JsonArray, type: DataType) {
            when (type) {
                JsonObjectParcelConverter.DataType.STRING -> {
                    val value = parcel.readString()
                    if (value == null) {
                        array.add(JsonNull.INSTANCE)
                    } else {
                        array.add(value)
                    }
                }
                JsonObjectParcelConverter.DataType.NUMBER -> array.add(BigDecimal(parcel.readString()!!))
                JsonObjectParcelConverter.DataType.BOOLEAN -> array.add(parcel.readInt() == 1)
                JsonObjectParcelConverter.DataType.ARRAY -> {
                    val deeperArray = JsonArray()
                    var deeperArrayDataTypeName = parcel.readString()

                    while (deeperArrayDataTypeName != ARRAY_END) {
                        val deeperArrayDataType = DataType.valueOf(deeperArrayDataTypeName!!)

                        addToArray(parcel, deeperArray, deeperArrayDataType)

                        deeperArrayDataTypeName = parcel.readString()
                    }
                    array.add(deeperArray)
                }
                JsonObjectParcelConverter.DataType.OBJECT -> {
                    // Reads the count that writeElement wrote, then each entry's key and tag; each
                    // value passes through a one-slot holder, as in fromParcel.
                    val size = parcel.readInt()
                    val inner = JsonObject()
                    for (i in 0 until size) {
                        val innerKey = parcel.readString()
                        val innerType = DataType.valueOf(parcel.readString()!!)
                        val holder = JsonArray()
                        addToArray(parcel, holder, innerType)
                        inner.add(innerKey!!, holder.get(0))
                    }
                    array.add(inner)
                }
            }
        }
    }

    /**
     * Writes the element count, then each element's JSON text; reading parses each text back with
     * JsonParser. A null array and an empty one both write 0, and both read back as an empty
     * JsonArray, never null.
     */
    class JsonArrayParcelConverter : ParcelConverter<JsonArray> {
        override fun toParcel(input: JsonArray?, parcel: Parcel) {
            if (input == null) {
                //null case
                parcel.writeInt(0)
            } else {
                parcel.writeInt(input.size())
                for (element in input) {
                    parcel.writeString(element.toString())
                }
            }
        }

        override fun fromParcel(parcel: Parcel): JsonArray {
            val json = JsonArray()

            val size = parcel.readInt()
            if (size > 0) {
                for (i in 0 until size) {
                    json.add(JsonParser().parse(parcel.readString()))
                }
            }

            return json
        }
    }

}
