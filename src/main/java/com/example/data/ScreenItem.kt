/*
 * Moshi-mapped record with required id, nombre, orientacion and carta_id. centro_nombre,
 * carta_nombre, carta_slug and centro_trabajo_id are optional and default to null.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenItem(
    @Json(name = "id") val id: Int,
    @Json(name = "nombre") val nombre: String,
    @Json(name = "centro_nombre") val centroNombre: String? = null,
    @Json(name = "carta_nombre") val cartaNombre: String? = null,
    @Json(name = "carta_slug") val cartaSlug: String? = null,
    @Json(name = "orientacion") val orientacion: String,
    @Json(name = "carta_id") val cartaId: Int,
    @Json(name = "centro_trabajo_id") val centroTrabajoId: Int? = null
)
