/*
 * Holds one price with an optional format id and name, both null by default; the JSON key names
 * come from @Json.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Precio(
    @Json(name = "formato_id")
    val formatoId: Int? = null,

    @Json(name = "formato_nombre")
    val formatoNombre: String? = null,

    @Json(name = "precio")
    val precio: Double,
)
