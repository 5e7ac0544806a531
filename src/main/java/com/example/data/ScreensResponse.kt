/*
 * Holds a screens reply: a success flag plus an optional list of items or an optional error
 * message.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreensResponse(
    @Json(name = "ok") val ok: Boolean,
    @Json(name = "data") val data: List<ScreenItem>? = null,
    @Json(name = "error") val error: String? = null
)
