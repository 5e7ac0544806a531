package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DomainItem(
    @Json(name = "url_cliente") val urlCliente: String,
    @Json(name = "nombre_cliente") val nombreCliente: String,
    @Json(name = "logo") val logo: String? = null,
    @Json(name = "api_base") val apiBase: String? = null
) {
    /**
     * Retorna el endpoint API correcto para este centro.
     * Prioriza api_base (si está presente y no vacío).
     * Si no, construye a partir de url_cliente.
     */
    val resolvedApiBase: String get() {
        // An empty api_base counts as missing and falls back to url_cliente.
        return if (!apiBase.isNullOrEmpty()) apiBase else {
            val cleanDomain = if (urlCliente.startsWith("http://") || urlCliente.startsWith("https://")) {
                urlCliente
            } else {
                "https://$urlCliente"
            }
            
            // Si ya apunta al API directamente, lo conservamos
            if (cleanDomain.endsWith("/cartas/api/carta_publica.php")) {
                cleanDomain
            } else {
                "${cleanDomain.trimEnd('/')}/cartas/api/carta_publica.php"
            }
        }
    }
}
