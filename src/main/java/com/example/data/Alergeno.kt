/*
 * Data holder for one allergen entry, decoded by Moshi from its JSON form.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Alergeno(
    @Json(name = "id") val id: Int,
    @Json(name = "nombre") val nombre: String
)
