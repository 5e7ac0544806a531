/*
 * Converts ScreenConfig objects to and from JSON objects with Moshi, mapping snake_case JSON names
 * to Kotlin properties. fromJson walks the object once. It matches each name against the options
 * table, reads the value with one of five shared delegate adapters, and clears a bit in mask0 for
 * each optional property it sees. After the object closes, it checks the required values, and
 * mask0 then picks either the plain constructor or a reflective default-arguments constructor
 * cached in constructorRef. toJson writes every property back under the same names in the same
 * order, so the options table, the when branches, the mask bits and both constructor argument
 * lists must change together.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi is used only to obtain the delegate adapters when the adapter is built; parse state lives
 * in fromJson's locals, and the only mutable field is the cached constructor.
 */
class ScreenConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScreenConfig>() {
    /**
     * The index of each name is what selectName returns and what the when branches in fromJson
     * switch on: "id" is 0, "carta_id" is 3, "tamano_precio" is 20, and a name not listed gives
     * -1. Reordering entries would send values to the wrong property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "centro_trabajo_id",
        "nombre", "carta_id", "orientacion", "duracion_slide", "transicion", "categorias_ids",
        "excluir_sin_imagen", "orden", "mostrar_descripcion", "mostrar_precios", "mostrar_alergenos",
        "mostrar_indicadores", "mostrar_logo", "mostrar_reloj", "mostrar_qr", "ticker_texto",
        "ticker_velocidad", "posicion_texto", "tamano_precio")

    /**
     * Non-null Int adapter shared by id and carta_id; the trailing name only labels it with the
     * first property that uses it.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * javaObjectType requests the boxed Integer, so a JSON null comes back as null; this adapter
     * is shared by centro_trabajo_id, duracion_slide and ticker_velocidad.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "centroTrabajoId")

    /**
     * Non-null String adapter for nombre and orientacion; the caller turns a null result into
     * unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "nombre")

    /**
     * Shared by transicion, categorias_ids, orden, ticker_texto, posicion_texto and tamano_precio.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "transicion")

    /**
     * Boxed Boolean adapter shared by excluir_sin_imagen and all seven mostrar_* flags, so each of
     * them may be null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "excluirSinImagen")

    @Volatile
    private var constructorRef: Constructor<ScreenConfig>? = null

    /**
     * Capacity 34 is the exact length of "GeneratedJsonAdapter(ScreenConfig)".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ScreenConfig").append(')')
    }

    /**
     * Every local starts null. After the loop, null means "absent" for the four required
     * properties, but optional properties rely on mask0 for presence, because null is also a legal
     * value for them.
     */
    override fun fromJson(reader: JsonReader): ScreenConfig {
        var id: Int? = null
        var centroTrabajoId: Int? = null
        var nombre: String? = null
        var cartaId: Int? = null
        var orientacion: String? = null
        var duracionSlide: Int? = null
        var transicion: String? = null
        var categoriasIds: String? = null
        var excluirSinImagen: Boolean? = null
        var orden: String? = null
        var mostrarDescripcion: Boolean? = null
        var mostrarPrecios: Boolean? = null
        var mostrarAlergenos: Boolean? = null
        var mostrarIndicadores: Boolean? = null
        var mostrarLogo: Boolean? = null
        var mostrarReloj: Boolean? = null
        var mostrarQr: Boolean? = null
        var tickerTexto: String? = null
        var tickerVelocidad: Int? = null
        var posicionTexto: String? = null
        var tamanoPrecio: String? = null
        // Starts with every bit set. Bit n stands for constructor parameter n, and an optional
        // property's bit is cleared only when its name appears. Bits 0, 2, 3 and 4 (id, nombre,
        // carta_id, orientacion) are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown name is consumed together with its whole value, nested objects or
                    // arrays included, so extra fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required property fails here with
                    // unexpectedNull; an absent property is only detected after the loop, with
                    // missingProperty.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    centroTrabajoId = nullableIntAdapter.fromJson(reader)
                    // Bit 1 matches parameter position 1. It is cleared even when the value read
                    // is null, so an explicit null is passed through instead of being replaced by
                    // the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    nombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombre",
                            "nombre", reader)
                }
                3 -> {
                    cartaId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cartaId",
                            "carta_id", reader)
                }
                4 -> {
                    orientacion = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("orientacion", "orientacion", reader)
                }
                5 -> {
                    duracionSlide = nullableIntAdapter.fromJson(reader)
                    // duracion_slide is parameter 5, so its mask is the inverse of 1 shl 5, which
                    // is 0xffffffdf.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    transicion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    categoriasIds = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    excluirSinImagen = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    orden = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    mostrarDescripcion = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    mostrarPrecios = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    mostrarAlergenos = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    mostrarIndicadores = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    mostrarLogo = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    mostrarReloj = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    mostrarQr = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    tickerTexto = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    tickerVelocidad = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    posicionTexto = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    tamanoPrecio = nullableStringAdapter.fromJson(reader)
                    // tamano_precio is the last parameter, number 20, so 0xffefffff clears bit 20.
                    mask0 = mask0 and 0xffefffff.toInt()
                }
            }
        }
        // endObject runs before any required-property check, so a missing property is reported at
        // the reader position after the closing brace.
        reader.endObject()
        // All optional properties were present, so the primary constructor can be used directly
        if (mask0 == 0xffe0001d.toInt()) {
            // Arguments are evaluated in the order written, so when several required values are
            // missing, id is reported first, then nombre, carta_id and orientacion.
            return ScreenConfig(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                centroTrabajoId = centroTrabajoId,
                nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
                cartaId = cartaId ?: throw Util.missingProperty("cartaId", "carta_id", reader),
                orientacion = orientacion ?: throw Util.missingProperty("orientacion",
                    "orientacion", reader),
                duracionSlide = duracionSlide,
                transicion = transicion,
                categoriasIds = categoriasIds,
                excluirSinImagen = excluirSinImagen,
                orden = orden,
                mostrarDescripcion = mostrarDescripcion,
                mostrarPrecios = mostrarPrecios,
                mostrarAlergenos = mostrarAlergenos,
                mostrarIndicadores = mostrarIndicadores,
                mostrarLogo = mostrarLogo,
                mostrarReloj = mostrarReloj,
                mostrarQr = mostrarQr,
                tickerTexto = tickerTexto,
                tickerVelocidad = tickerVelocidad,
                posicionTexto = posicionTexto,
                tamanoPrecio = tamanoPrecio
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            // Only the first call that reaches this branch pays for the reflective lookup; later
            // calls reuse the cached constructor.
            if (localConstructor == null) {
                // Parameter types must match ScreenConfig's declaration order exactly: primitive
                // int for id and carta_id and boxed types for nullable ones, then the int mask and
                // the DefaultConstructorMarker that Kotlin appends to a constructor with default
                // arguments.
                localConstructor = ScreenConfig::class.java.getDeclaredConstructor(Int::class.java,
                        Int::class.javaObjectType, String::class.java, Int::class.java,
                        String::class.java, Int::class.javaObjectType, String::class.java,
                        String::class.java, Boolean::class.javaObjectType, String::class.java,
                        Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType, String::class.java, Int::class.javaObjectType,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // mask0 is passed as the mask, so each bit still set makes the constructor apply
            // ScreenConfig's own default for that parameter; the trailing null fills the marker
            // slot. Required values are still checked before the call.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                centroTrabajoId,
                nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
                cartaId ?: throw Util.missingProperty("cartaId", "carta_id", reader),
                orientacion ?: throw Util.missingProperty("orientacion", "orientacion", reader),
                duracionSlide,
                transicion,
                categoriasIds,
                excluirSinImagen,
                orden,
                mostrarDescripcion,
                mostrarPrecios,
                mostrarAlergenos,
                mostrarIndicadores,
                mostrarLogo,
                mostrarReloj,
                mostrarQr,
                tickerTexto,
                tickerVelocidad,
                posicionTexto,
                tamanoPrecio,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ScreenConfig?) {
        // Refuses a null ScreenConfig outright; the message points callers that need null handling
        // to nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is handed to the writer, nulls included, in the same order as options;
        // the writer's serializeNulls setting decides whether null values appear in the output.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("centro_trabajo_id")
        nullableIntAdapter.toJson(writer, value_.centroTrabajoId)
        writer.name("nombre")
        stringAdapter.toJson(writer, value_.nombre)
        writer.name("carta_id")
        intAdapter.toJson(writer, value_.cartaId)
        writer.name("orientacion")
        stringAdapter.toJson(writer, value_.orientacion)
        writer.name("duracion_slide")
        nullableIntAdapter.toJson(writer, value_.duracionSlide)
        writer.name("transicion")
        nullableStringAdapter.toJson(writer, value_.transicion)
        writer.name("categorias_ids")
        nullableStringAdapter.toJson(writer, value_.categoriasIds)
        writer.name("excluir_sin_imagen")
        nullableBooleanAdapter.toJson(writer, value_.excluirSinImagen)
        writer.name("orden")
        nullableStringAdapter.toJson(writer, value_.orden)
        writer.name("mostrar_descripcion")
        nullableBooleanAdapter.toJson(writer, value_.mostrarDescripcion)
        writer.name("mostrar_precios")
        nullableBooleanAdapter.toJson(writer, value_.mostrarPrecios)
        writer.name("mostrar_alergenos")
        nullableBooleanAdapter.toJson(writer, value_.mostrarAlergenos)
        writer.name("mostrar_indicadores")
        nullableBooleanAdapter.toJson(writer, value_.mostrarIndicadores)
        writer.name("mostrar_logo")
        nullableBooleanAdapter.toJson(writer, value_.mostrarLogo)
        writer.name("mostrar_reloj")
        nullableBooleanAdapter.toJson(writer, value_.mostrarReloj)
        writer.name("mostrar_qr")
        nullableBooleanAdapter.toJson(writer, value_.mostrarQr)
        writer.name("ticker_texto")
        nullableStringAdapter.toJson(writer, value_.tickerTexto)
        writer.name("ticker_velocidad")
        nullableIntAdapter.toJson(writer, value_.tickerVelocidad)
        writer.name("posicion_texto")
        nullableStringAdapter.toJson(writer, value_.posicionTexto)
        writer.name("tamano_precio")
        nullableStringAdapter.toJson(writer, value_.tamanoPrecio)
        writer.endObject()
    }
}
