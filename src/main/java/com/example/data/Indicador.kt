/*
 * Holds an indicator that has a required numeric id and a required name.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Indicador(
    @Json(name = "id") val id: Int,
    @Json(name = "nombre") val nombre: String
)
