/*
 * Converts BusinessInfoResponse to and from JSON with keys "ok", "data" and "error", using a
 * Boolean adapter, a nested BusinessInfoData adapter and a nullable String adapter. "ok" is
 * required in both decoding paths. "data" and "error" have Kotlin defaults, so fromJson clears bit
 * 1 or bit 2 of mask0 when it reads them. If both were read, the normal constructor is used.
 * Otherwise the synthetic defaults constructor is invoked with the mask so missing fields get
 * their defaults. That constructor is cached in constructorRef after the first lookup. toJson
 * always writes all three names in fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BusinessInfoResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BusinessInfoResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
          emptySet(), "ok")

    private val nullableBusinessInfoDataAdapter: JsonAdapter<BusinessInfoData?> =
        moshi.adapter(BusinessInfoData::class.java, emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "error")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("BusinessInfoResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): BusinessInfoResponse {
        var ok: Boolean? = null
        var data: BusinessInfoData? = null
        var error: String? = null
        // Bit 0 matches ok, which has no default and so is never cleared; bits 1 and 2 match data
        // and error.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            // An explicit JSON null for ok throws immediately, since a primitive Boolean cannot
            // hold null.
            0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                reader)
            1 -> {
              data = nullableBusinessInfoDataAdapter.fromJson(reader)
              mask0 = mask0 and 0x00000002.inv()
            }
            2 -> {
              error = nullableStringAdapter.fromJson(reader)
              mask0 = mask0 and 0x00000004.inv()
            }
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
        reader.endObject()
        // 0xfffffff9 is -1 with bits 1 and 2 cleared, so both defaulted keys were present. For
        // example, {"ok":true,"data":{}} with no "error" leaves mask0 at 0xfffffffb, so it takes
        // the reflective branch and error gets its default.
        return if (mask0 == 0xfffffff9.toInt()) {
          // All parameters with defaults are set
          BusinessInfoResponse(
              ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
              data = data,
              error = error
          )
        } else {
          // Reflectively invoke the synthetic defaults constructor (includes DefaultConstructorMarker)
          @Suppress("UNCHECKED_CAST")
          val localConstructor: Constructor<BusinessInfoResponse> = this.constructorRef ?:
              BusinessInfoResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
              BusinessInfoData::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
          // Argument order must match the parameter types passed to getDeclaredConstructor: ok,
          // data, error, the mask, then null for the marker. The ok check is repeated here so a
          // missing "ok" fails on this path too.
          localConstructor.newInstance(
                  ok ?: throw Util.missingProperty("ok", "ok", reader),
                  data,
                  error,
                  mask0,
                  null
              )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BusinessInfoResponse?) {
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        nullableBusinessInfoDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    /**
     * Volatile so a constructor cached by one thread is seen by others; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<BusinessInfoResponse>? = null
}
