/*
 * Maps a JSON object with keys id and nombre to and from Indicador for Moshi. Both fields are
 * required and neither has a default. Because of this, fromJson needs no mask or reflective
 * constructor: it collects both values, skips unknown keys, and calls the constructor directly.
 * toJson writes id and then nombre.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IndicadorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Indicador>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nombre")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Indicador").append(')') }

  override fun fromJson(reader: JsonReader): Indicador {
    var id: Int? = null
    var nombre: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present but null throws unexpectedNull here. This differs from a missing
        // key, which throws missingProperty below.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> nombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombre", "nombre", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // At this point either value may still be null if its key never appeared, which makes the
    // constructor call throw.
    return Indicador(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Indicador?) {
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
