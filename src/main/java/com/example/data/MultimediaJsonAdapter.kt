/*
 * Converts JSON objects with the keys id, ruta, tipo and posicion into Multimedia values and back,
 * using Moshi's Int and String adapters for each field. fromJson reads all names in one pass and
 * keeps a bit mask of which optional keys appeared. After the loop it calls the plain constructor
 * when both optional keys were seen, and otherwise a default-arguments constructor found by
 * reflection. toJson writes the four keys in a fixed order. The cached constructor is the only
 * mutable state kept between calls.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MultimediaJsonAdapter(moshi: Moshi) : JsonAdapter<Multimedia>() {
    /**
     * selectName returns each name's index in this list, so the order here must match the when
     * branches in fromJson; any unlisted name yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "ruta", "tipo", "posicion")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "ruta")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "tipo")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "posicion")

    @Volatile
    private var constructorRef: Constructor<Multimedia>? = null

    override fun toString(): String {
        // 32 is the exact length of "GeneratedJsonAdapter(Multimedia)": 21 + 10 + 1 characters.
        return buildString(32) {
            append("GeneratedJsonAdapter(")
            append("Multimedia")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Multimedia {
        // Bits 2 and 3 start set and are cleared when tipo or posicion is read, even if the value
        // is JSON null. Reading both gives -1 and ~4 and ~8 = -13, and reading only tipo gives -5.
        var mask0 = -1

        var id: Int? = null
        var ruta: String? = null
        var tipo: String? = null
        var posicion: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A required key with an explicit JSON null fails here at once. A key that never
                // appears is caught only after endObject, by missingProperty.
                0 -> {
                    // id (requerido)
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    // ruta (requerido)
                    ruta = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ruta", "ruta", reader)
                }
                2 -> {
                    // tipo (opcional)
                    tipo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    // posicion (opcional)
                    posicion = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                -1 -> {
                    // Unknown name → skip
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader positioned at the next
                    // name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        if (mask0 == -13) {
            // Todos los campos opcionales presentes en el JSON (tipo y posicion)
            return Multimedia(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                ruta = ruta ?: throw Util.missingProperty("ruta", "ruta", reader),
                tipo = tipo,
                posicion = posicion,
            )
        } else {
            // Algún campo opcional faltó en el JSON → constructor generado con defaults
            val localConstructor: Constructor<Multimedia> = constructorRef
                ?: Multimedia::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }

            // A set bit in mask0 makes the synthetic constructor use that parameter's declared
            // default, and the trailing null fills the marker parameter of that signature.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                ruta ?: throw Util.missingProperty("ruta", "ruta", reader),
                tipo,
                posicion,
                mask0,
                null, // DefaultConstructorMarker
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Multimedia?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Nullable fields are always handed to the writer; whether a null tipo or posicion appears
        // in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)

        writer.name("ruta")
        stringAdapter.toJson(writer, value_.ruta)

        writer.name("tipo")
        nullableStringAdapter.toJson(writer, value_.tipo)

        writer.name("posicion")
        nullableIntAdapter.toJson(writer, value_.posicion)

        writer.endObject()
    }
}
