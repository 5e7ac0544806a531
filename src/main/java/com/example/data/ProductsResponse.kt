/*
 * Holds the top-level products reply: a required ok flag, optional ProductsData payload and
 * optional error text.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductsResponse(
    @Json(name = "ok")
    val ok: Boolean,
    @Json(name = "data")
    val data: ProductsData? = null,
    @Json(name = "error")
    val error: String? = null
)
