/*
 * Holds a screen's display settings read from JSON, each property bound to its snake_case key by
 * @Json, with Moshi building its adapter because of @JsonClass(generateAdapter = true).
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * id, nombre, cartaId and orientacion have no default and are non-null, so parsing fails if they
 * are missing or null; other keys fall back to their default when absent, but an explicit null
 * overrides it, e.g. "duracion_slide": null gives null, not 8.
 */
@JsonClass(generateAdapter = true)
data class ScreenConfig(
    @Json(name = "id") val id: Int,
    @Json(name = "centro_trabajo_id") val centroTrabajoId: Int? = null,
    @Json(name = "nombre") val nombre: String,
    @Json(name = "carta_id") val cartaId: Int,
    @Json(name = "orientacion") val orientacion: String,
    @Json(name = "duracion_slide") val duracionSlide: Int? = 8,
    @Json(name = "transicion") val transicion: String? = "fade",
    @Json(name = "categorias_ids") val categoriasIds: String? = null,
    @Json(name = "excluir_sin_imagen") val excluirSinImagen: Boolean? = true,
    @Json(name = "orden") val orden: String? = "posicion",
    @Json(name = "mostrar_descripcion") val mostrarDescripcion: Boolean? = true,
    @Json(name = "mostrar_precios") val mostrarPrecios: Boolean? = true,
    @Json(name = "mostrar_alergenos") val mostrarAlergenos: Boolean? = false,
    @Json(name = "mostrar_indicadores") val mostrarIndicadores: Boolean? = false,
    @Json(name = "mostrar_logo") val mostrarLogo: Boolean? = true,
    @Json(name = "mostrar_reloj") val mostrarReloj: Boolean? = false,
    @Json(name = "mostrar_qr") val mostrarQr: Boolean? = false,
    @Json(name = "ticker_texto") val tickerTexto: String? = null,
    @Json(name = "ticker_velocidad") val tickerVelocidad: Int? = 60,
    @Json(name = "posicion_texto") val posicionTexto: String? = "abajo",
    @Json(name = "tamano_precio") val tamanoPrecio: String? = "grande"
)
