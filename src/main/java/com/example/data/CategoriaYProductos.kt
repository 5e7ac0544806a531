/*
 * Moshi-mapped pairing of one Categoria with its required, non-null list of Producto entries.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CategoriaYProductos(
    @Json(name = "categoria") val categoria: Categoria,
    @Json(name = "productos") val productos: List<Producto>
)
