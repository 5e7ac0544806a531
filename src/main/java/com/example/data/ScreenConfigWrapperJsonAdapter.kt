/*
 * Converts ScreenConfigWrapper to and from a JSON object keyed config, carta and centro, handing
 * each value to an adapter obtained from the Moshi instance passed in. fromJson reads keys in any
 * order into locals and records in a bitmask which optional keys appeared. It then calls either
 * the plain constructor or a reflective, defaults-aware constructor cached in constructorRef.
 * toJson writes all three keys in a fixed order and rejects a null wrapper.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [ScreenConfigWrapper].
 */
class ScreenConfigWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenConfigWrapper>() {

    /**
     * selectName returns positions in this list, so indices 0, 1 and 2 must stay matched to the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("config", "carta", "centro")

    private val screenConfigAdapter: JsonAdapter<ScreenConfig> =
        moshi.adapter(ScreenConfig::class.java, emptySet(), "config")

    private val nullableCartaInfoAdapter: JsonAdapter<CartaInfo?> =
        moshi.adapter(CartaInfo::class.java, emptySet(), "carta")

    private val nullableCentroInfoAdapter: JsonAdapter<CentroInfo?> =
        moshi.adapter(CentroInfo::class.java, emptySet(), "centro")

    @Volatile
    private var constructorRef: Constructor<ScreenConfigWrapper>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ScreenConfigWrapper)"

    override fun fromJson(reader: JsonReader): ScreenConfigWrapper {
        var configValue: ScreenConfig? = null
        var cartaValue: CartaInfo? = null
        var centroValue: CentroInfo? = null
        // All bits set means every defaulted parameter takes its default. Reading carta clears bit
        // 1 (value 2), and reading centro clears bit 2 (value 4).
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped together with their whole value so the
                    // reader stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    configValue = screenConfigAdapter.fromJson(reader)
                    // A JSON null for config fails here, naming both the property and its key. A
                    // repeated key simply overwrites the earlier value.
                    if (configValue == null) {
                        throw Util.unexpectedNull("config", "config", reader)
                    }
                }
                1 -> {
                    cartaValue = nullableCartaInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    centroValue = nullableCentroInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // -1 with the values 2 and 4 cleared is -7, so this path runs only when both carta and
        // centro were present, even if present as null.
        if (mask0 == -7) {
            return ScreenConfigWrapper(
                config = configValue ?: throw Util.missingProperty("config", "config", reader),
                carta = cartaValue,
                centro = centroValue
            )
        }
        // Otherwise Kotlin's defaults constructor is used: it takes the three values, an Int mask
        // whose set bits select declared defaults, and a marker argument passed as null.
        val localConstructor = constructorRef ?: ScreenConfigWrapper::class.java.getDeclaredConstructor(
            ScreenConfig::class.java,
            CartaInfo::class.java,
            CentroInfo::class.java,
            Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Example: a payload with only config leaves mask0 at -1, so carta and centro both receive
        // their default null. A missing config still throws before construction.
        return localConstructor.newInstance(
            configValue ?: throw Util.missingProperty("config", "config", reader),
            cartaValue,
            centroValue,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ScreenConfigWrapper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in declaration order. Whether null carta or centro values appear
        // depends on the writer's serializeNulls setting.
        writer.name("config")
        screenConfigAdapter.toJson(writer, value_.config)
        writer.name("carta")
        nullableCartaInfoAdapter.toJson(writer, value_.carta)
        writer.name("centro")
        nullableCentroInfoAdapter.toJson(writer, value_.centro)
        writer.endObject()
    }
}
