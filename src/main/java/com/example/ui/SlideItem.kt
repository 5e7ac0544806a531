/*
 * Holds everything one slide shows: a product and its category, by name and id, with prices,
 * allergens, indicators and an optional image or video URL.
 */
package com.example.ui

import com.example.data.Alergeno
import com.example.data.Indicador
import com.example.data.Precio

data class SlideItem(
    val categoriaNombre: String,
    val productoNombre: String,
    val descripcion: String?,
    val precios: List<Precio>,
    val alergenos: List<Alergeno>,
    val indicadores: List<Indicador>,
    val mediaUrl: String?,
    val isVideo: Boolean,
    val productoId: Int,
    val categoriaId: Int,
    val positionKey: String // Para ordenar las diapositivas
)
