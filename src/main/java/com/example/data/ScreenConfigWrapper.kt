/*
 * Moshi-mapped payload holding a required ScreenConfig plus optional carta and centro objects,
 * both defaulting to null.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenConfigWrapper(
    @Json(name = "config") val config: ScreenConfig,
    @Json(name = "carta") val carta: CartaInfo? = null,
    @Json(name = "centro") val centro: CentroInfo? = null
)
