/*
 * Converts JSON objects with the keys formato_id, formato_nombre and precio into Precio values and
 * back. fromJson tracks which optional keys appeared in a bit mask. It uses Precio's plain
 * constructor when both were seen, and otherwise a reflectively found default-arguments
 * constructor, which is cached for later calls. precio is required and must be a non-null number,
 * and toJson writes the three keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PrecioJsonAdapter(moshi: Moshi) : JsonAdapter<Precio>() {
    /**
     * The index of each name here is the branch number in fromJson's when, so reordering this list
     * would assign values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("formato_id", "formato_nombre", "precio")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "formatoId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "formatoNombre")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "precio")

    @Volatile
    private var constructorRef: Constructor<Precio>? = null

    override fun toString(): String {
        // 28 is the exact length of "GeneratedJsonAdapter(Precio)".
        return buildString(28) {
            append("GeneratedJsonAdapter(")
            append("Precio")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Precio {
        // Bits 0 and 1 start set and are cleared when formato_id or formato_nombre is read, even
        // as JSON null. Both read gives -1 and ~1 and ~2 = -4, only formato_id gives -2, and
        // neither keeps -1.
        var mask0 = -1

        var formatoId: Int? = null
        var formatoNombre: String? = null
        var precio: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    formatoId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    formatoNombre = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    // An explicit null for precio fails here. A missing precio key leaves the
                    // local null and fails after the object closes with a missing-property error.
                    precio = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("precio", "precio", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        if (mask0 == -4) {
            // Todos los campos opcionales presentes en el JSON (formatoId y formatoNombre)
            return Precio(
                formatoId = formatoId,
                formatoNombre = formatoNombre,
                precio = precio ?: throw Util.missingProperty("precio", "precio", reader),
            )
        } else {
            val localConstructor: Constructor<Precio> = constructorRef
                ?: Precio::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }

            // The mask is passed as-is, so each optional parameter whose bit is still set takes
            // Precio's declared default instead of the local variable.
            return localConstructor.newInstance(
                formatoId,
                formatoNombre,
                precio ?: throw Util.missingProperty("precio", "precio", reader),
                mask0,
                null, // DefaultConstructorMarker
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Precio?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("formato_id")
        nullableIntAdapter.toJson(writer, value_.formatoId)

        writer.name("formato_nombre")
        nullableStringAdapter.toJson(writer, value_.formatoNombre)

        writer.name("precio")
        doubleAdapter.toJson(writer, value_.precio)

        writer.endObject()
    }
}
