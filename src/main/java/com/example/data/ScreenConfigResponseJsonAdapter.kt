/*
 * Converts ScreenConfigResponse to and from JSON with Moshi, delegating the data object to the
 * adapter Moshi supplies for ScreenConfigWrapper. fromJson reads ok, data and error and records in
 * mask0 which optional names appeared. It then calls the plain constructor when both appeared, or
 * the cached default-arguments constructor otherwise. toJson writes all three names in the same
 * order every time.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ScreenConfigResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScreenConfigResponse>() {
    /**
     * Indices 0, 1 and 2 match the when branches; any other name gives -1 and is skipped with its
     * value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "ok")

    private val nullableScreenConfigWrapperAdapter: JsonAdapter<ScreenConfigWrapper?> =
        moshi.adapter(ScreenConfigWrapper::class.java, emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "error")

    /**
     * Cached after the first lookup and used only when data or error is absent from the input.
     */
    @Volatile
    private var constructorRef: Constructor<ScreenConfigResponse>? = null

    /**
     * Capacity 42 is the exact length of "GeneratedJsonAdapter(ScreenConfigResponse)".
     */
    public override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ScreenConfigResponse").append(')')
    }

    public override fun fromJson(reader: JsonReader): ScreenConfigResponse {
        var ok: Boolean? = null
        var data: ScreenConfigWrapper? = null
        var error: String? = null
        // Bit 1 stands for data and bit 2 for error; bit 0, for ok, is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for ok fails here, while a missing ok fails only after endObject,
                // with missingProperty.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                        reader)
                1 -> {
                    data = nullableScreenConfigWrapperAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 has bits 1 and 2 clear, meaning both optional names were seen. A body of
        // {"ok":false,"error":"x"} leaves bit 1 set, giving 0xfffffffb, and takes the else branch,
        // so data gets its default.
        if (mask0 == 0xfffffff9.toInt()) {
            return ScreenConfigResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                data = data,
                error = error
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // Primitive boolean for ok, the two nullable types, then the int mask and the
                // DefaultConstructorMarker that Kotlin's default-arguments constructor expects.
                localConstructor =
                    ScreenConfigResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    ScreenConfigWrapper::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            return localConstructor.newInstance(
                ok ?: throw Util.missingProperty("ok", "ok", reader),
                data,
                error,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: ScreenConfigResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        // data is handed to the wrapper adapter even when it is null, so the writer decides how a
        // null is written.
        nullableScreenConfigWrapperAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
