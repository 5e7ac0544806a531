/*
 * Converts Producto objects to and from JSON objects through Moshi, using field adapters obtained
 * once from the Moshi instance at construction. fromJson reads keys in any order into local
 * variables and records in a bitmask which optional fields appeared. It then builds Producto with
 * a direct call, or through a cached reflective constructor when some optional field was absent.
 * The required fields id, nombre, posicion and categoria_id fail on JSON null or when missing.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProductoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Producto>() {
  /**
   * selectName returns the index of the matched key in this list, or -1, so this order must stay
   * aligned with the when branches in fromJson; for example, categoria_id is index 4 and fills
   * categoriaId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "descripcion",
      "posicion", "categoria_id", "precios", "alergenos", "indicadores", "multimedia")

  /**
   * Shared by id, posicion and categoria_id; fromJson turns a null result for any of them into an
   * error that names the field.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nombre")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "descripcion")

  /**
   * Each list adapter is requested for a parameterized List type, so Moshi decodes the elements
   * with the adapter it resolves for Precio, Alergeno, Indicador or Multimedia.
   */
  private val nullableListOfPrecioAdapter: JsonAdapter<List<Precio>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Precio::class.java), emptySet(),
      "precios")

  private val nullableListOfAlergenoAdapter: JsonAdapter<List<Alergeno>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Alergeno::class.java), emptySet(),
      "alergenos")

  private val nullableListOfIndicadorAdapter: JsonAdapter<List<Indicador>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Indicador::class.java),
      emptySet(), "indicadores")

  private val nullableListOfMultimediaAdapter: JsonAdapter<List<Multimedia>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Multimedia::class.java),
      emptySet(), "multimedia")

  @Volatile
  private var constructorRef: Constructor<Producto>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Producto").append(')') }

  override fun fromJson(reader: JsonReader): Producto {
    var id: Int? = null
    var nombre: String? = null
    var descripcion: String? = null
    var posicion: Int? = null
    var categoriaId: Int? = null
    var precios: List<Precio>? = null
    var alergenos: List<Alergeno>? = null
    var indicadores: List<Indicador>? = null
    var multimedia: List<Multimedia>? = null
    // Starts with every bit set. Bit n matches constructor parameter n, and the branches below
    // clear bits 2, 5, 6, 7 and 8 when descripcion, precios, alergenos, indicadores and multimedia
    // are read. A bit still set asks the constructor to use that parameter's default.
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
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          nombre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nombre", "nombre",
              reader)
        }
        2 -> {
          descripcion = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value is JSON null, so an explicit null reaches the
          // constructor instead of the default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          posicion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("posicion",
              "posicion", reader)
        }
        4 -> {
          categoriaId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoriaId",
              "categoria_id", reader)
        }
        5 -> {
          precios = nullableListOfPrecioAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          alergenos = nullableListOfAlergenoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          indicadores = nullableListOfIndicadorAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          multimedia = nullableListOfMultimediaAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffe1b is -1 with bits 2, 5, 6, 7 and 8 cleared (low bits 000011011). If only multimedia
    // is missing, bit 8 stays set, mask0 is 0xffffff1b, and the reflective path runs.
    if (mask0 == 0xfffffe1b.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Producto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        nombre = nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
        posicion = posicion ?: throw Util.missingProperty("posicion", "posicion", reader),
        categoriaId = categoriaId ?: throw Util.missingProperty("categoriaId", "categoria_id",
            reader),
        descripcion = descripcion,
        precios = precios,
        alergenos = alergenos,
        indicadores = indicadores,
        multimedia = multimedia
      )
    } else {
      // The parameter types must list Producto's constructor parameters in declaration order,
      // followed by the Int mask and the marker type. Reordering or adding a parameter requires
      // changing this list, the mask bits and the newInstance arguments together.
      @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
      val localConstructor: Constructor<Producto> = this.constructorRef ?:
          Producto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          List::class.java, List::class.java, List::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Arguments follow declaration order, not the named order of the direct call above; required
      // values are checked here too, and mask0 and a null marker come last.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          nombre ?: throw Util.missingProperty("nombre", "nombre", reader),
          descripcion,
          posicion ?: throw Util.missingProperty("posicion", "posicion", reader),
          categoriaId ?: throw Util.missingProperty("categoriaId", "categoria_id", reader),
          precios,
          alergenos,
          indicadores,
          multimedia,
          mask0,
          null
      )
    }
  }

  /**
   * Emits the nine names in the same order as options, each followed by its property's value
   * through the matching adapter.
   */
  override fun toJson(writer: JsonWriter, value_: Producto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    stringAdapter.toJson(writer, value_.nombre)
    writer.name("descripcion")
    nullableStringAdapter.toJson(writer, value_.descripcion)
    writer.name("posicion")
    intAdapter.toJson(writer, value_.posicion)
    writer.name("categoria_id")
    intAdapter.toJson(writer, value_.categoriaId)
    writer.name("precios")
    nullableListOfPrecioAdapter.toJson(writer, value_.precios)
    writer.name("alergenos")
    nullableListOfAlergenoAdapter.toJson(writer, value_.alergenos)
    writer.name("indicadores")
    nullableListOfIndicadorAdapter.toJson(writer, value_.indicadores)
    writer.name("multimedia")
    nullableListOfMultimediaAdapter.toJson(writer, value_.multimedia)
    writer.endObject()
  }
}
