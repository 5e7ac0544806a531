/*
 * Moshi-mapped record with required id and nombre plus optional colorPrimario, colorSecundario and
 * urlLogo, read from snake_case keys and null when absent.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CentroInfo(
    @Json(name = "id") val id: Int,
    @Json(name = "nombre") val nombre: String,
    @Json(name = "color_primario") val colorPrimario: String? = null,
    @Json(name = "color_secundario") val colorSecundario: String? = null,
    @Json(name = "url_logo") val urlLogo: String? = null
)
