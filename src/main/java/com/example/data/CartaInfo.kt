/*
 * Moshi-mapped record with required id and nombre, and optional slug and tipo that default to
 * null.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CartaInfo(
    @Json(name = "id") val id: Int,
    @Json(name = "nombre") val nombre: String,
    @Json(name = "slug") val slug: String? = null,
    @Json(name = "tipo") val tipo: String? = null
)
