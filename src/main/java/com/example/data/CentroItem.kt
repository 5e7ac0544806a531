/*
 * Holds an id, a nombre and three optional strings mapped to snake_case JSON keys; the optional
 * ones default to null.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CentroItem(
    @Json(name = "id") val id: Int,
    @Json(name = "nombre") val nombre: String,
    @Json(name = "color_primario") val colorPrimario: String? = null,
    @Json(name = "color_secundario") val colorSecundario: String? = null,
    @Json(name = "url_logo") val urlLogo: String? = null
)
