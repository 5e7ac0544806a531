/*
 * Converts ProductsResponse to and from a JSON object with the keys ok, data and error, using one
 * adapter per value taken from the Moshi instance. fromJson records in a bit mask which of data
 * and error appeared. It then calls the constructor directly, or else a cached reflective
 * constructor that fills the absent ones with defaults.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProductsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductsResponse>() {
    /**
     * selectName returns the index in this list: 0 for ok, 1 for data, 2 for error, and -1 for any
     * other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "ok")

    private val nullableProductsDataAdapter: JsonAdapter<ProductsData?> =
            moshi.adapter(ProductsData::class.java, emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "error")

    /**
     * Looked up once and then reused; two threads that miss it at the same time each look it up
     * and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ProductsResponse>? = null

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("ProductsResponse").append(')') }

    override fun fromJson(reader: JsonReader): ProductsResponse {
        var ok: Boolean? = null
        var data: ProductsData? = null
        var error: String? = null
        // All bits start set; bit 1 is cleared once data is read and bit 2 once error is read,
        // even when the value read is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for ok fails here, while an absent ok fails after the loop.
                    ok = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                }
                1 -> {
                    data = this.nullableProductsDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    error = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 is -1 with bits 1 and 2 cleared, so this branch runs only when both data and
        // error were present.
        if (mask0 == 0xfffffff9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ProductsResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                data = data,
                error = error
            )
        }
        // Reflectively invoke the synthetic defaults constructor
        val localConstructor: Constructor<ProductsResponse> = this.constructorRef ?:
                ProductsResponse::class.java.getDeclaredConstructor(Boolean::class.java,
                ProductsData::class.java, String::class.java, Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The mask marks which arguments take their defaults; e.g. with only ok and data present,
        // mask0 is 0xfffffffd and its set bit 2 gives error its default.
        return localConstructor.newInstance(
            ok ?: throw Util.missingProperty("ok", "ok", reader),
            data,
            error,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProductsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are written in this fixed order, whatever their values.
        writer.beginObject()
        writer.name("ok")
        this.booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        this.nullableProductsDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        this.nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
