package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProductsDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProductsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("productos_por_categoria",
      "todos_productos")

  private val nullableMapOfStringCategoriaYProductosAdapter:
      JsonAdapter<Map<String, CategoriaYProductos>?> = moshi.adapter(Types.newParameterizedType(Map::class.java,
      String::class.java, CategoriaYProductos::class.java), emptySet(), "productosPorCategoria")

  private val nullableListOfProductoAdapter: JsonAdapter<List<Producto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Producto::class.java), emptySet(),
      "todosProductos")

  @Volatile
  private var constructorRef: Constructor<ProductsData>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ProductsData").append(')') }

  override fun fromJson(reader: JsonReader): ProductsData {
    var productosPorCategoria: Map<String, CategoriaYProductos>? = null
    var todosProductos: List<Producto>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          productosPorCategoria = nullableMapOfStringCategoriaYProductosAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          todosProductos = nullableListOfProductoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ProductsData(
        productosPorCategoria = productosPorCategoria,
        todosProductos = todosProductos
      )
    } else {
      // The signature is the two parameters in declaration order, then the Int mask and the
      // marker; the lookup result is cached in constructorRef.
      @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
      val localConstructor: Constructor<ProductsData> = this.constructorRef ?:
          ProductsData::class.java.getDeclaredConstructor(Map::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          productosPorCategoria,
          todosProductos,
          mask0,
          null
      )
    }
  }

  /**
   * Writes both names in options order, passing possibly null values to the nullable adapters.
   */
  override fun toJson(writer: JsonWriter, value_: ProductsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("productos_por_categoria")
    nullableMapOfStringCategoriaYProductosAdapter.toJson(writer, value_.productosPorCategoria)
    writer.name("todos_productos")
    nullableListOfProductoAdapter.toJson(writer, value_.todosProductos)
    writer.endObject()
  }
}
