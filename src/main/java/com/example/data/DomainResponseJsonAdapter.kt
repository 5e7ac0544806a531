/*
 * Maps a JSON object with keys ok, data and error to and from DomainResponse for Moshi. fromJson
 * reads ok as a non-null Boolean, reads data as a nullable List of DomainItem, and records in a
 * mask which optional keys were present. It then builds the result through the plain constructor
 * or through a cached reflective constructor that applies Kotlin defaults. toJson writes all three
 * keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DomainResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DomainResponse>() {
  /**
   * The indices returned by selectName follow this order: 0 ok, 1 data, 2 error.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullableListOfDomainItemAdapter: JsonAdapter<List<DomainItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DomainItem::class.java),
      emptySet(), "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<DomainResponse>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("DomainResponse").append(')') }

  override fun fromJson(reader: JsonReader): DomainResponse {
    var ok: Boolean? = null
    var data: List<DomainItem>? = null
    var error: String? = null
    // Clearing bit 1 marks data as present and clearing bit 2 marks error as present. Bit 0
    // belongs to the required ok and stays set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for ok throws at once. A missing ok is only detected after the loop.
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
            reader)
        1 -> {
          data = nullableListOfDomainItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 means both data and error appeared, so no defaults apply. Input {"ok":true}
    // instead leaves the mask at -1 and goes to the reflective path.
    @Suppress("UNCHECKED_CAST") if (mask0 == 0xfffffff9.toInt()) {
      return DomainResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        data = data,
        error = error
      )
    } else {
      // The trailing Int is the defaults mask and the marker argument is passed as null. The
      // lookup happens once and is then stored in the volatile field.
      val constructorRef = constructorRef ?:
          DomainResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          List::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return constructorRef.newInstance(
          ok ?: throw Util.missingProperty("ok", "ok", reader),
          data,
          error,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DomainResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("data")
    nullableListOfDomainItemAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
