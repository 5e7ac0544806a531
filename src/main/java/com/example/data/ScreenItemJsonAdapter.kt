/*
 * Converts ScreenItem to and from a JSON object with snake_case keys, reusing one adapter per
 * value type across several fields. fromJson collects values into nullable locals in any key
 * order. It rejects an explicit null for a required field at once and a missing required field
 * after the object ends. It also tracks which of the four optional keys were seen in a bitmask
 * that chooses between the plain constructor and a cached reflective defaults constructor. toJson
 * writes all eight keys in declaration order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [ScreenItem].
 */
class ScreenItemJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenItem>() {

    /**
     * Order defines the indices returned by selectName and must match the when branches in
     * fromJson and the bit positions cleared there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "nombre",
        "centro_nombre",
        "carta_nombre",
        "carta_slug",
        "orientacion",
        "carta_id",
        "centro_trabajo_id"
    )

    /**
     * Shared by id and carta_id. stringAdapter below is likewise shared by nombre and orientacion.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "nombre")
    /**
     * Shared by centro_nombre, carta_nombre and carta_slug. The name passed in only labels the
     * request.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "centroNombre")
    /**
     * javaObjectType requests the boxed Integer type, so a JSON null can be returned as null
     * rather than being treated as a primitive int.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "centroTrabajoId")

    @Volatile
    private var constructorRef: Constructor<ScreenItem>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ScreenItem)"

    override fun fromJson(reader: JsonReader): ScreenItem {
        var id: Int? = null
        var nombre: String? = null
        var centroNombre: String? = null
        var cartaNombre: String? = null
        var cartaSlug: String? = null
        var orientacion: String? = null
        var cartaId: Int? = null
        var centroTrabajoId: Int? = null
        // Each optional field owns the bit at its options index: 4, 8 and 16 for indices 2 to 4,
        // and 128 for index 7. Required fields have no bit, because they never fall back to a
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values, including nested objects, are discarded.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader)
                    // An explicit null for a required field fails immediately, while an absent one
                    // fails only after endObject. The error reports both the Kotlin property name
                    // and the JSON key.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    nombre = stringAdapter.fromJson(reader)
                    if (nombre == null) {
                        throw Util.unexpectedNull("nombre", "nombre", reader)
                    }
                }
                2 -> {
                    centroNombre = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    cartaNombre = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    cartaSlug = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    orientacion = stringAdapter.fromJson(reader)
                    if (orientacion == null) {
                        throw Util.unexpectedNull("orientacion", "orientacion", reader)
                    }
                }
                6 -> {
                    cartaId = intAdapter.fromJson(reader)
                    if (cartaId == null) {
                        throw Util.unexpectedNull("cartaId", "carta_id", reader)
                    }
                }
                7 -> {
                    centroTrabajoId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
            }
        }
        reader.endObject()
        // 4 + 8 + 16 + 128 = 156, and -1 - 156 = -157, so this branch runs only when all four
        // optional keys were present.
        if (mask0 == -157) {
            return ScreenItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
                centroNombre = centroNombre,
                cartaNombre = cartaNombre,
                cartaSlug = cartaSlug,
                orientacion = orientacion ?: throw Util.missingProperty("orientacion", "orientacion", reader),
                cartaId = cartaId ?: throw Util.missingProperty("cartaId", "carta_id", reader),
                centroTrabajoId = centroTrabajoId
            )
        }
        // Parameter list mirrors the constructor: eight values, with centroTrabajoId as a boxed
        // Integer, followed by the primitive mask and the marker type.
        val localConstructor = constructorRef ?: ScreenItem::class.java.getDeclaredConstructor(
            Int::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.java,
            Int::class.javaObjectType,
            Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Example: if carta_slug is absent, mask0 = -1 & ~4 & ~8 & ~128 = -141. Bit 16 is still
        // set, so cartaSlug takes its default null.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
            centroNombre,
            cartaNombre,
            cartaSlug,
            orientacion ?: throw Util.missingProperty("orientacion", "orientacion", reader),
            cartaId ?: throw Util.missingProperty("cartaId", "carta_id", reader),
            centroTrabajoId,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ScreenItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Required and optional fields are all written. Null optional values are emitted or
        // omitted according to the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("nombre")
        stringAdapter.toJson(writer, value_.nombre)
        writer.name("centro_nombre")
        nullableStringAdapter.toJson(writer, value_.centroNombre)
        writer.name("carta_nombre")
        nullableStringAdapter.toJson(writer, value_.cartaNombre)
        writer.name("carta_slug")
        nullableStringAdapter.toJson(writer, value_.cartaSlug)
        writer.name("orientacion")
        stringAdapter.toJson(writer, value_.orientacion)
        writer.name("carta_id")
        intAdapter.toJson(writer, value_.cartaId)
        writer.name("centro_trabajo_id")
        // Writes through the boxed adapter so that a null centroTrabajoId is accepted.
        nullableIntAdapter.toJson(writer, value_.centroTrabajoId)
        writer.endObject()
    }
}
