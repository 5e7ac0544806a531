/*
 * Checks every API data class against three Moshi parsing rules: a full JSON fills every scalar
 * property, a required key that is missing or null throws JsonDataException, and a missing
 * optional key takes its Kotlin default while an explicit null stays null. Each case gives a type,
 * a JSON with every key and the required keys; the tests read that JSON into a generic map, drop
 * or null one key at a time and write it back out before parsing. Properties are matched to keys
 * through the @Json names on the primary constructor's parameters.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlin.reflect.KClass
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** Every API type parses through the data package's own adapters, as BareezyApiService builds Moshi. */
class ApiResponseParsingTest {
    /**
     * KotlinJsonAdapterFactory is registered, yet the first test requires each type's generated
     * adapter to be the one returned, so a type without one fails there.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * serializeNulls writes a null entry as "key":null instead of dropping it, which keeps the
     * explicit-null cases apart from the missing-key ones; numbers in this map come back as
     * Double.
     */
    private val mapAdapter = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)).serializeNulls()

    private val centro = """{"id":1,"nombre":"C","color_primario":"#112233","color_secundario":"#445566","url_logo":"l.png"}"""
    private val producto = """{"id":1,"nombre":"P","descripcion":"d","posicion":2,"categoria_id":3,
        "precios":[{"formato_id":1,"formato_nombre":"Tapa","precio":2.5}],"alergenos":[{"id":1,"nombre":"Gluten"}],
        "indicadores":[{"id":1,"nombre":"Vegano"}],"multimedia":[{"id":1,"ruta":"a.png","tipo":"img","posicion":1}]}"""
    private val config = """{"id":1,"centro_trabajo_id":2,"nombre":"N","carta_id":3,"orientacion":"h","duracion_slide":5,
        "transicion":"x","categorias_ids":"1","excluir_sin_imagen":false,"orden":"aleatorio","mostrar_descripcion":false,
        "mostrar_precios":false,"mostrar_alergenos":true,"mostrar_indicadores":true,"mostrar_logo":false,"mostrar_reloj":true,
        "mostrar_qr":true,"ticker_texto":"t","ticker_velocidad":9,"posicion_texto":"arriba","tamano_precio":"chico"}"""

    /** Each type with a JSON holding every key, and its required keys. */
    private val cases: List<Triple<KClass<*>, String, List<String>>> = listOf(
        Triple(DomainResponse::class, """{"ok":true,"data":[{"url_cliente":"a","nombre_cliente":"A"}],"error":"e"}""", listOf("ok")),
        Triple(DomainItem::class, """{"url_cliente":"a","nombre_cliente":"A","logo":"l","api_base":"b"}""", listOf("url_cliente", "nombre_cliente")),
        Triple(BusinessInfoResponse::class, """{"ok":true,"data":{"centros":[$centro]},"error":"e"}""", listOf("ok")),
        Triple(BusinessInfoData::class, """{"centros":[$centro]}""", listOf()),
        Triple(CentroItem::class, centro, listOf("id", "nombre")),
        Triple(ScreensResponse::class, """{"ok":true,"data":[{"id":1,"nombre":"S","orientacion":"h","carta_id":2}],"error":"e"}""", listOf("ok")),
        Triple(ScreenItem::class, """{"id":1,"nombre":"S","centro_nombre":"c","carta_nombre":"cn","carta_slug":"s","orientacion":"h",
            "carta_id":2,"centro_trabajo_id":3}""", listOf("id", "nombre", "orientacion", "carta_id")),
        Triple(ScreenConfigResponse::class, """{"ok":true,"data":{"config":$config},"error":"e"}""", listOf("ok")),
        Triple(ScreenConfigWrapper::class, """{"config":$config,"carta":{"id":3,"nombre":"K"},"centro":$centro}""", listOf("config")),
        Triple(ScreenConfig::class, config, listOf("id", "nombre", "carta_id", "orientacion")),
        Triple(CartaInfo::class, """{"id":3,"nombre":"K","slug":"k","tipo":"t"}""", listOf("id", "nombre")),
        Triple(CentroInfo::class, centro, listOf("id", "nombre")),
        Triple(ProductsResponse::class, """{"ok":true,"data":{"todos_productos":[$producto]},"error":"e"}""", listOf("ok")),
        Triple(ProductsData::class, """{"productos_por_categoria":{"3":{"categoria":{"id":3,"nombre":"C","posicion":1},
            "productos":[$producto]}},"todos_productos":[$producto]}""", listOf()),
        Triple(CategoriaYProductos::class, """{"categoria":{"id":3,"nombre":"C","posicion":1},"productos":[]}""", listOf("categoria", "productos")),
        Triple(Categoria::class, """{"id":3,"nombre":"C","posicion":1}""", listOf("id", "nombre", "posicion")),
        Triple(Producto::class, producto, listOf("id", "nombre", "posicion", "categoria_id")),
        Triple(Precio::class, """{"formato_id":1,"formato_nombre":"Tapa","precio":2.5}""", listOf("precio")),
        Triple(Alergeno::class, """{"id":1,"nombre":"Gluten"}""", listOf("id", "nombre")),
        Triple(Indicador::class, """{"id":1,"nombre":"Vegano"}""", listOf("id", "nombre")),
        Triple(Multimedia::class, """{"id":1,"ruta":"a.png","tipo":"img","posicion":1}""", listOf("id", "ruta")),
        Triple(UpdateVersion::class, """{"version_code":3,"version_name":"1.1","apk_url":"u","changelog":"c"}""",
            listOf("version_code", "version_name", "apk_url")),
    )

    /**
     * The map is written back to JSON first, so each case runs through the same adapter path as a
     * server reply; the !! is there because fromJson returns a nullable.
     */
    private fun parse(type: KClass<*>, json: Map<String, Any?>): Any = moshi.adapter(type.java).fromJson(mapAdapter.toJson(json))!!

    /** The property that the JSON key fills, read off an instance. */
    private fun valueOf(obj: Any, key: String): Any? {
        // Every constructor parameter up to the match must carry @Json or the !! throws; for key
        // "nombre_cliente" it finds the parameter with that @Json name, then reads the property
        // with that parameter's Kotlin name.
        val name = obj::class.primaryConstructor!!.parameters.first { it.findAnnotation<Json>()!!.name == key }.name
        return obj::class.memberProperties.first { it.name == name }.getter.call(obj)
    }

    @Test
    fun everyTypeParsesFullJsonThroughItsGeneratedAdapter() {
        for ((type, json, _) in cases) {
            // Moshi's generated adapters print as GeneratedJsonAdapter(Name), so this string check
            // tells them apart from the reflective adapter.
            assertTrue(type.simpleName, moshi.adapter(type.java).toString().contains("GeneratedJsonAdapter(${type.simpleName})"))
            val obj = parse(type, mapAdapter.fromJson(json)!!)
            for ((key, value) in mapAdapter.fromJson(json)!!) when (value) {
                is Double -> assertEquals("${type.simpleName}.$key", value, (valueOf(obj, key) as Number).toDouble(), 0.0)
                is String, is Boolean -> assertEquals("${type.simpleName}.$key", value, valueOf(obj, key))
            }
        }
    }

    @Test
    fun requiredKeyMissingOrNullFails() {
        for ((type, json, required) in cases) {
            val full = mapAdapter.fromJson(json)!!
            for (key in required) {
                // Example: ScreenItem without "carta_id", and with "carta_id":null, must both
                // throw.
                assertThrows("${type.simpleName} without $key", JsonDataException::class.java) { parse(type, full - key) }
                assertThrows("${type.simpleName} with null $key", JsonDataException::class.java) { parse(type, full + (key to null)) }
            }
        }
    }

    @Test
    fun optionalKeyAbsentTakesDefaultAndExplicitNullStaysNull() {
        for ((type, json, required) in cases) {
            val full = mapAdapter.fromJson(json)!!
            val constructor = type.primaryConstructor!!
            val parsed = parse(type, full)
            // callBy with only the non-optional parameters, filled from the full parse, lets
            // Kotlin supply the defaults for all the rest; this instance holds the expected value
            // for each dropped key.
            val defaults = constructor.callBy(constructor.parameters.filter { !it.isOptional }
                .associateWith { p -> valueOf(parsed, p.findAnnotation<Json>()!!.name) })
            for (key in full.keys - required.toSet()) {
                // Example: DomainItem without "logo" must give the same logo as the defaults
                // instance, and with "logo":null a null one.
                assertEquals("${type.simpleName} without $key", valueOf(defaults, key), valueOf(parse(type, full - key), key))
                assertNull("${type.simpleName} with null $key", valueOf(parse(type, full + (key to null)), key))
            }
        }
    }
}
