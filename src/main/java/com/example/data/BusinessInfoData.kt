/*
 * Payload of the business-info response: an optional list of centres.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BusinessInfoData(
    @Json(name = "centros") val centros: List<CentroItem>? = null
)
