/*
 * Holds a media entry with a required id and path. When absent, tipo and posicion default to null.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Multimedia(
    @Json(name = "id") val id: Int,
    @Json(name = "ruta") val ruta: String,
    @Json(name = "tipo") val tipo: String? = null,
    @Json(name = "posicion") val posicion: Int? = null
)
