/*
 * Top-level business-info reply: a required ok flag plus optional data and error.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BusinessInfoResponse(
    @Json(name = "ok") val ok: Boolean,
    @Json(name = "data") val data: BusinessInfoData? = null,
    @Json(name = "error") val error: String? = null
)
