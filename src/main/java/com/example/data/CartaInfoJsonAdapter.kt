/*
 * Converts CartaInfo to and from JSON objects keyed id, nombre, slug and tipo. fromJson streams
 * the object, matches each key against options by index, and passes the value to an adapter taken
 * from Moshi at construction. Required fields throw on an explicit null, or after the object ends
 * if the key never appeared. Optional fields are tracked in a bitmask, so default arguments apply
 * only to keys the input left out.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CartaInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CartaInfo>() {
  /**
   * selectName returns the position of the key in this list, so this order must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "slug", "tipo")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nombre")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "slug")

  @Volatile
  private var constructorRef: Constructor<CartaInfo>? = null

  override fun toString(): String {
    val builder = StringBuilder(31)
    builder.append("GeneratedJsonAdapter(").append("CartaInfo").append(')')
    return builder.toString()
  }

  override fun fromJson(reader: JsonReader): CartaInfo {
    var id: Int? = null
    var nombre: String? = null
    var slug: String? = null
    var tipo: String? = null
    // -1 sets every bit, meaning each parameter still wants its default; reading slug clears bit 2
    // and reading tipo clears bit 3.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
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
          slug = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          tipo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xfffffff3 is -1 with bits 2 and 3 cleared, so both optional keys appeared (even as null)
    // and no defaults are needed.
    if (mask0 == 0xfffffff3.toInt()) {
      return CartaInfo(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
          slug = slug,
          tipo = tipo
      )
    } else {
      // The synthetic constructor takes the mask after the real arguments; for example, if only
      // slug was seen the mask is 0xfffffffb, so tipo gets its default.
      val localConstructor: Constructor<CartaInfo> = this.constructorRef ?: CartaInfo::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
          slug,
          tipo,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CartaInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    stringAdapter.toJson(writer, value_.nombre)
    writer.name("slug")
    nullableStringAdapter.toJson(writer, value_.slug)
    writer.name("tipo")
    nullableStringAdapter.toJson(writer, value_.tipo)
    writer.endObject()
  }
}
