/*
 * Holds products keyed by category string and a flat product list, both nullable, defaulting to
 * null.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductsData(
    @Json(name = "productos_por_categoria")
    val productosPorCategoria: Map<String, CategoriaYProductos>? = null,
    @Json(name = "todos_productos")
    val todosProductos: List<Producto>? = null
)
