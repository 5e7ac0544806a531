/*
 * Maps JSON objects to CentroItem and back with Moshi. Reading accepts the five keys in any order,
 * ignores unknown ones and tracks which optional keys were seen in a bitmask. That bitmask decides
 * between a direct constructor call and a cached reflective constructor that supplies defaults.
 * Writing emits the five keys in a fixed order. The sub-adapters come from the Moshi passed in and
 * are reused on every call.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "ArrayInDataClass", "REDUNDANT_PROJECTION",
    "RedundantExplicitType", "LocalVariableName", "RedundantVisibilityModifier",
    "UNCHECKED_CAST", "REDUNDANT_NULLABLE", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public class CentroItemJsonAdapter(moshi: Moshi) : JsonAdapter<CentroItem>() {
    public override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("CentroItem").append(')')
        }

    /**
     * Position in this list is the index selectName returns, so the when branches in fromJson
     * depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre",
            "color_primario", "color_secundario", "url_logo")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "nombre")

    /**
     * Serves the three optional fields; JSON null passes through as null because no check follows
     * the read.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "colorPrimario")

    @Volatile
    private var constructorRef: Constructor<CentroItem>? = null

    public override fun fromJson(reader: JsonReader): CentroItem {
        var id: Int? = null
        var nombre: String? = null
        var colorPrimario: String? = null
        var colorSecundario: String? = null
        var urlLogo: String? = null
        // All bits start set; bits 2, 3 and 4 are cleared when colorPrimario, colorSecundario or
        // urlLogo is read, whether or not its value is null.
        var mask0: Int = -1
        reader.beginObject()
        while (true) {
            if (reader.hasNext().not()) break
            when(reader.selectName(options)) {
                -1 -> {
                    // Skips an unrecognised key and its complete value.
                    reader.skipName()
                    reader.skipValue()
                }
                // A later duplicate replaces the earlier value; a JSON null for id or nombre
                // throws at once.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> nombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombre",
                        "nombre", reader)
                2 -> {
                    colorPrimario = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    colorSecundario = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    urlLogo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFE3 equals -1 minus bits 2, 3 and 4, so this branch runs only when every optional
        // key appeared; an absent id or nombre throws missingProperty.
        if (mask0 == 0xFFFFFFE3.toInt()) {
            return CentroItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
                colorPrimario = colorPrimario,
                colorSecundario = colorSecundario,
                urlLogo = urlLogo
            )
        } else {
            // Example: with JSON holding only id and nombre, mask0 stays -1, so the
            // default-argument constructor gives all three optional parameters their defaults.
            val localConstructor: Constructor<CentroItem> = this.constructorRef ?:
                    CentroItem::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // mask0 is passed next, and the trailing null fills the DefaultConstructorMarker
            // parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
                colorPrimario,
                colorSecundario,
                urlLogo,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: CentroItem?) {
        // Null values are refused here; wrap the adapter with nullSafe() to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The same five keys are written on every call, including optional fields that are null.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("nombre")
        stringAdapter.toJson(writer, value_.nombre)
        writer.name("color_primario")
        nullableStringAdapter.toJson(writer, value_.colorPrimario)
        writer.name("color_secundario")
        nullableStringAdapter.toJson(writer, value_.colorSecundario)
        writer.name("url_logo")
        nullableStringAdapter.toJson(writer, value_.urlLogo)
        writer.endObject()
    }
}
