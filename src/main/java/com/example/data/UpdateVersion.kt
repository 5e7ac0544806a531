/*
 * Describes an available build: version number and name, the APK download URL, and an optional
 * changelog.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateVersion(
    @Json(name = "version_code") val versionCode: Int,
    @Json(name = "version_name") val versionName: String,
    @Json(name = "apk_url") val apkUrl: String,
    @Json(name = "changelog") val changelog: String? = null
)
