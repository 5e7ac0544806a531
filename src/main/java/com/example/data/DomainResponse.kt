/*
 * Describes a response that has a required ok flag plus an optional item list and error text.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DomainResponse(
    @Json(name = "ok") val ok: Boolean,
    @Json(name = "data") val data: List<DomainItem>? = null,
    @Json(name = "error") val error: String? = null
)
