/*
 * Converts CategoriaYProductos to and from JSON objects that hold a nested categoria object and a
 * productos array. Each part goes to its own adapter from Moshi: the category to the Categoria
 * adapter, and each list element to whatever adapter Moshi resolves for Producto. Both keys are
 * required; an explicit null throws during the read, and a missing key throws after endObject.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class CategoriaYProductosJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CategoriaYProductos>() {
  private val options: JsonReader.Options = JsonReader.Options.of("categoria", "productos")

  private val categoriaAdapter: JsonAdapter<Categoria> = moshi.adapter(Categoria::class.java,
      emptySet(), "categoria")

  /**
   * Types.newParameterizedType builds the List<Producto> type, so Moshi resolves a list adapter
   * with Producto elements rather than one for a raw List.
   */
  private val listOfProductoAdapter: JsonAdapter<List<Producto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Producto::class.java), emptySet(),
      "productos")

  override fun toString(): String {
    // 41 = 21 for the prefix + 19 for CategoriaYProductos + 1 for the closing parenthesis.
    val builder = StringBuilder(41)
    builder.append("GeneratedJsonAdapter(").append("CategoriaYProductos").append(')')
    return builder.toString()
  }

  override fun fromJson(reader: JsonReader): CategoriaYProductos {
    var categoria: Categoria? = null
    var productos: List<Producto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          categoria = categoriaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoria",
              "categoria", reader)
        }
        1 -> {
          // An empty array is accepted and yields an empty list; only null is rejected.
          productos = listOfProductoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productos",
              "productos", reader)
        }
        else -> {
        }
      }
    }
    reader.endObject()
    return CategoriaYProductos(
        categoria = categoria ?: throw Util.missingProperty("categoria", "categoria", reader),
        productos = productos ?: throw Util.missingProperty("productos", "productos", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CategoriaYProductos?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("categoria")
    categoriaAdapter.toJson(writer, value_.categoria)
    writer.name("productos")
    listOfProductoAdapter.toJson(writer, value_.productos)
    writer.endObject()
  }
}
