/*
 * Converts BusinessInfoData to and from a JSON object with a single "centros" key, using a Moshi
 * adapter for List<CentroItem> to handle the elements. Because centros has a Kotlin default,
 * fromJson records in mask0 whether the key was seen. If it was seen, the normal constructor is
 * used. Otherwise the synthetic defaults constructor is called reflectively with the mask, so
 * Kotlin fills in the default. That constructor is looked up once and cached in constructorRef.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BusinessInfoDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BusinessInfoData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("centros")

    private val nullableListOfCentroItemAdapter: JsonAdapter<List<CentroItem>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CentroItem::class.java),
          emptySet(), "centros")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("BusinessInfoData").append(')')
    }

    override fun fromJson(reader: JsonReader): BusinessInfoData {
        var centros: List<CentroItem>? = null
        // All bits start set, meaning every defaulted parameter should take its default; bit 0
        // stands for centros.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            0 -> {
              centros = nullableListOfCentroItemAdapter.fromJson(reader)
              // Cleared even when the value read is JSON null, because an explicit null still
              // counts as supplied.
              mask0 = mask0 and 0x00000001.inv()
            }
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
        reader.endObject()
        // 0xfffffffe is -1 with bit 0 cleared, so this branch runs only when "centros" appeared in
        // the input.
        return if (mask0 == 0xfffffffe.toInt()) {
          // All parameters with defaults are set
          BusinessInfoData(
              centros = centros
          )
        } else {
          // Reflectively invoke the synthetic defaults constructor (includes DefaultConstructorMarker)
          @Suppress("UNCHECKED_CAST")
          val localConstructor: Constructor<BusinessInfoData> = this.constructorRef ?:
              BusinessInfoData::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // Concurrent first calls may each look up the constructor; either result is the same
              // constructor, so the last write is harmless.
              this.constructorRef = it
          }
          // Arguments follow the looked-up signature: the list, the mask telling which parameters
          // to default, and null for the DefaultConstructorMarker slot.
          localConstructor.newInstance(
                  centros,
                  mask0,
                  null
              )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BusinessInfoData?) {
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("centros")
        // A null list is handed to the nullable adapter unchanged.
        nullableListOfCentroItemAdapter.toJson(writer, value_.centros)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<BusinessInfoData>? = null
}
