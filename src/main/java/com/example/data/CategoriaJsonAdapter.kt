/*
 * Converts Categoria to and from JSON objects keyed id, nombre and posicion, all required.
 * fromJson reads keys in any order, skips unknown ones and keeps the last value of a repeated key.
 * An explicit null throws at once, while a key that never appeared throws only after endObject. id
 * and posicion share one Int adapter.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class CategoriaJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Categoria>() {
  /**
   * selectName results 0, 1 and 2 map to id, nombre and posicion in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "posicion")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nombre")

  override fun toString(): String {
    // A capacity of 31 fits "GeneratedJsonAdapter(Categoria)" exactly: 21 + 9 + 1 characters.
    val builder = StringBuilder(31)
    builder.append("GeneratedJsonAdapter(").append("Categoria").append(')')
    return builder.toString()
  }

  override fun fromJson(reader: JsonReader): Categoria {
    var id: Int? = null
    var nombre: String? = null
    var posicion: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue drops the whole value, including any nested object or array, so parsing
          // resumes at the next key.
          reader.skipValue()
        }
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          nombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombre", "nombre",
              reader)
        }
        2 -> {
          posicion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("posicion", "posicion",
              reader)
        }
        else -> {
        }
      }
    }
    reader.endObject()
    return Categoria(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
        posicion = posicion ?: throw Util.missingProperty("posicion", "posicion", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Categoria?) {
    // A null Categoria is rejected here rather than being written as a JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    stringAdapter.toJson(writer, value_.nombre)
    writer.name("posicion")
    intAdapter.toJson(writer, value_.posicion)
    writer.endObject()
  }
}
