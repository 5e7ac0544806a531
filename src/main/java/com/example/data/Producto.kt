/*
 * Describes a product with a required id, name, position and category id, plus an optional
 * description and lists of prices, allergens, indicators and multimedia that are null when absent;
 * @Json maps snake_case keys.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Producto(
    @Json(name = "id")
    val id: Int,

    @Json(name = "nombre")
    val nombre: String,

    @Json(name = "descripcion")
    val descripcion: String? = null,

    @Json(name = "posicion")
    val posicion: Int,

    @Json(name = "categoria_id")
    val categoriaId: Int,

    @Json(name = "precios")
    val precios: List<Precio>? = null,

    @Json(name = "alergenos")
    val alergenos: List<Alergeno>? = null,

    @Json(name = "indicadores")
    val indicadores: List<Indicador>? = null,

    @Json(name = "multimedia")
    val multimedia: List<Multimedia>? = null,
)
