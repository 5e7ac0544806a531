/*
 * Converts between JSON objects and ScreensResponse, using one delegate adapter per property type
 * taken from the Moshi instance at construction. Reading notes in a bit mask which optional keys
 * appeared, then builds the object either through the plain constructor or through Kotlin's
 * defaults constructor, which is found by reflection and cached. Writing emits all three keys in a
 * fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ScreensResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ScreensResponse>() {
  /**
   * Key order fixes the indices 0, 1 and 2 that selectName returns below, so reordering it changes
   * which branch each key reaches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullableListOfScreenItemAdapter: JsonAdapter<List<ScreenItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ScreenItem::class.java), emptySet(),
      "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  /**
   * Filled on the first use of the defaults path; concurrent readers may each look it up, and any
   * result they store works.
   */
  @Volatile
  private var constructorRef: Constructor<ScreensResponse>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ScreensResponse").append(')') }

  override fun fromJson(reader: JsonReader): ScreensResponse {
    var ok: Boolean? = null
    var data_: List<ScreenItem>? = null
    var error: String? = null
    // Starts with every bit set; clearing bit 1 or bit 2 marks data or error as present, and a bit
    // still set tells the defaults constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for ok throws unexpectedNull here, while a missing ok key throws
        // missingProperty when the object is built.
        0 -> {
          // ok = kotlin.Boolean
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        }
        1 -> {
          // data = kotlin.collections.List<com.example.data.ScreenItem>?
          data_ = nullableListOfScreenItemAdapter.fromJson(reader)
          mask0 = mask0 and (0x0000_0002).inv()
        }
        2 -> {
          // error = kotlin.String?
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x0000_0004).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 is -1 with bits 1 and 2 cleared, so both optional keys appeared; with only ok and
    // data present the mask is 0xfffffffd, the reflective branch runs and error takes its default
    // null.
    return if (mask0 == 0xfffffff9.toInt()) {
      @Suppress("UNCHECKED_CAST")
      ScreensResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        data = data_,
        error = error
      )
    } else {
      val localConstructor: Constructor<ScreensResponse> = this.constructorRef ?:
          ScreensResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          List::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
        ok ?: throw Util.missingProperty("ok", "ok", reader),
        data_,
        error,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ScreensResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("data")
    nullableListOfScreenItemAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
