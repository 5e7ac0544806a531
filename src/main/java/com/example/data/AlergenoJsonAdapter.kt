/*
 * Converts Alergeno to and from a JSON object with "id" and "nombre" keys, handing each value to
 * an Int or String adapter taken from the given Moshi instance. fromJson accepts the keys in any
 * order and skips unknown ones. It throws if either key is absent or explicitly null. toJson
 * writes both keys in fixed order and refuses a null Alergeno.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AlergenoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Alergeno>() {
    /**
     * selectName returns the index in this list, so 0 means "id" and 1 means "nombre"; the when
     * branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
          emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
          emptySet(), "nombre")

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Alergeno").append(')')
    }

    override fun fromJson(reader: JsonReader): Alergeno {
        var id: Int? = null
        var nombre: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            // A JSON null here throws at once instead of leaving id unset; a repeated key simply
            // overwrites the earlier value.
            0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
            1 -> nombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombre",
                "nombre", reader)
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
        reader.endObject()
        // Reaching here with either local still null means the key never appeared, which raises a
        // missing-property error.
        return Alergeno(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Alergeno?) {
        // Nullable input is accepted only to match the JsonAdapter signature; null must be handled
        // by a nullSafe wrapper.
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("nombre")
        stringAdapter.toJson(writer, value_.nombre)
        writer.endObject()
    }
}
