/*
 * Maps a JSON object with keys url_cliente, nombre_cliente, logo and api_base to and from
 * DomainItem for Moshi. fromJson reads each key through shared String adapters and records in a
 * bit mask which optional keys appeared. It then calls either the plain constructor or a cached
 * reflective one that lets Kotlin fill in parameter defaults. toJson writes the four keys back in
 * a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DomainItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DomainItem>() {
  /**
   * selectName returns an index into this list, so its order must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url_cliente", "nombre_cliente",
      "logo", "api_base")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "urlCliente")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "logo")

  @Volatile
  private var constructorRef: Constructor<DomainItem>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("DomainItem").append(')') }

  override fun fromJson(reader: JsonReader): DomainItem {
    var urlCliente: String? = null
    var nombreCliente: String? = null
    var logo: String? = null
    var apiBase: String? = null
    // All bits start set. Clearing bit 2 marks logo as read and clearing bit 3 marks apiBase as
    // read, even when the JSON value was null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A required key that is present but null fails here with unexpectedNull. An absent key
        // fails later with missingProperty.
        0 -> urlCliente = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("urlCliente",
            "url_cliente", reader)
        1 -> nombreCliente = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombreCliente",
            "nombre_cliente", reader)
        2 -> {
          logo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          apiBase = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff3 is -1 with bits 2 and 3 cleared, so both optional keys appeared, no default is
    // needed, and the public constructor is called directly.
    @Suppress("UNCHECKED_CAST") if (mask0 == 0xfffffff3.toInt()) {
      return DomainItem(
        urlCliente = urlCliente ?: throw Util.missingProperty("urlCliente", "url_cliente",
            reader),
        nombreCliente = nombreCliente ?: throw Util.missingProperty("nombreCliente", "nombre_cliente", reader),
        logo = logo,
        apiBase = apiBase
      )
    } else {
      // Otherwise the synthetic constructor takes the mask, whose still-set bits tell Kotlin which
      // parameters use their declared defaults. For example, JSON holding only the two required
      // keys passes -1.
      val constructorRef = constructorRef ?:
          DomainItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return constructorRef.newInstance(
          urlCliente ?: throw Util.missingProperty("urlCliente", "url_cliente", reader),
          nombreCliente ?: throw Util.missingProperty("nombreCliente", "nombre_cliente", reader),
          logo,
          apiBase,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DomainItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url_cliente")
    stringAdapter.toJson(writer, value_.urlCliente)
    writer.name("nombre_cliente")
    stringAdapter.toJson(writer, value_.nombreCliente)
    writer.name("logo")
    nullableStringAdapter.toJson(writer, value_.logo)
    writer.name("api_base")
    nullableStringAdapter.toJson(writer, value_.apiBase)
    writer.endObject()
  }
}
