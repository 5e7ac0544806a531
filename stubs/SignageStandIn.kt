// Stand-in for the signage server and its media CDN, which can't be had here: one HTTPS server on
// 127.0.0.1:443 that answers every call the app makes from stubs/data.json and stubs/media/ (tv.json,
// tv_main.php?accion=dominios, each business's carta_publica.php with accion=info_negocio,
// pantallas_lista, pantalla&id= and productos&carta_id=, and cdn.menuhost.example/<ruta>). The app's
// JVM reaches it through stubs/hosts and the trust store that stubs/tls.sh makes.
package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

private typealias JsonObject = Map<String, Any?>

object SignageStandIn {
    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    private var server: HttpsServer? = null

    @Volatile
    private var data: JsonObject = emptyMap()

    /** Answers from now on from this text: stubs/data.json, or a changed copy of it. */
    fun serve(text: String = File("stubs/data.json").readText()) {
        @Suppress("UNCHECKED_CAST")
        data = whole(json.fromJson(text)) as JsonObject
    }

    /** Starts serving stubs/data.json. Under Robolectric, call it from a test, once Conscrypt is the TLS provider. */
    fun start() {
        serve()
        if (server != null) return
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply { File("target/stubs/server.p12").inputStream().use { load(it, password) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }.keyManagers
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
            createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").substringBefore(':')
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val negocios = data.list("negocios")
        val negocio = negocios.find { "https://$host$path" in (it["servido_en"] as List<*>) }
        val media = File("stubs/media", File(path).name)
        when {
            host == "cdn.menuhost.example" && media.isFile ->
                send(exchange, 200, if (path.endsWith(".mp4")) "video/mp4" else "image/png", media.readBytes())
            host == "signage.example" && path == "/tv.json" -> sendJson(exchange, data["version"])
            host == "signage.example" && path == "/api/tv_main.php" ->
                sendJson(exchange, if (query["accion"] == "dominios") ok(negocios.map { it["dominio"] }) else unknownAction(query))
            negocio != null -> sendJson(exchange, api(negocio, query))
            else -> send(exchange, 404, "text/html", "<html><body><h1>404 Not Found</h1>$path</body></html>".toByteArray())
        }
    }

    /** One business's carta_publica.php. */
    private fun api(negocio: JsonObject, query: Map<String, String>): JsonObject {
        val cartas = negocio.list("cartas")
        val centros = negocio.list("centros")
        val pantallas = negocio.list("pantallas")
        fun cartaOf(pantalla: JsonObject) = cartas.find { it["id"] == pantalla["carta_id"] }
        fun centroOf(pantalla: JsonObject) = centros.find { it["id"] == pantalla["centro_trabajo_id"] }
        return when (query["accion"]) {
            "info_negocio" -> ok(mapOf("centros" to centros))
            "pantallas_lista" -> ok(pantallas.map {
                mapOf("id" to it["id"], "nombre" to it["nombre"], "centro_nombre" to centroOf(it)?.get("nombre"),
                    "carta_nombre" to cartaOf(it)?.get("nombre"), "carta_slug" to cartaOf(it)?.get("slug"),
                    "orientacion" to it["orientacion"], "carta_id" to it["carta_id"], "centro_trabajo_id" to it["centro_trabajo_id"])
            })
            "pantalla" -> pantallas.find { it["id"].toString() == query["id"] }
                ?.let { ok(mapOf("config" to it, "carta" to cartaOf(it)?.minus("categorias"), "centro" to centroOf(it))) }
                ?: fail("Pantalla ${query["id"]} no encontrada")
            "productos" -> cartas.find { it["id"].toString() == query["carta_id"] }?.let { carta ->
                val grupos = carta.list("categorias").map { categoria ->
                    categoria.minus("productos") to categoria.list("productos").map { it + ("categoria_id" to categoria["id"]) }
                }
                ok(if (carta["tipo"] == "lista") mapOf("todos_productos" to grupos.flatMap { it.second })
                else mapOf("productos_por_categoria" to grupos.associate { (categoria, productos) ->
                    categoria["id"].toString() to mapOf("categoria" to categoria, "productos" to productos)
                }))
            } ?: fail("Carta ${query["carta_id"]} no encontrada")
            else -> unknownAction(query)
        }
    }

    private fun ok(data: Any?): JsonObject = mapOf("ok" to true, "data" to data)
    private fun fail(error: String): JsonObject = mapOf("ok" to false, "error" to error)
    private fun unknownAction(query: Map<String, String>) = fail("Acción desconocida: ${query["accion"]}")

    @Suppress("UNCHECKED_CAST")
    private fun JsonObject.list(key: String) = (this[key] as List<JsonObject>?).orEmpty()

    /** Moshi reads every number as a Double; whole ones are written back as integers. */
    private fun whole(value: Any?): Any? = when (value) {
        is Double -> if (value % 1.0 == 0.0) value.toLong() else value
        is Map<*, *> -> value.mapValues { whole(it.value) }
        is List<*> -> value.map { whole(it) }
        else -> value
    }

    private fun sendJson(exchange: HttpExchange, body: Any?) =
        send(exchange, 200, "application/json; charset=utf-8", json.toJson(body).toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
