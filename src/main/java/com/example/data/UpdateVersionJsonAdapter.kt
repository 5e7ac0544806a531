/*
 * Converts between JSON objects and UpdateVersion, mapping the snake_case keys to the class's
 * properties. version_code, version_name and apk_url are required: a JSON null for any of them
 * throws unexpectedNull while reading, and an absent key throws missingProperty once the object
 * ends. Only changelog has a default, so only its bit in the mask decides whether the plain
 * constructor or the cached reflective defaults constructor builds the result.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UpdateVersionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateVersion>() {
  /**
   * The position of each key here is the index selectName returns, which the when branches in
   * fromJson depend on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("version_code", "version_name",
      "apk_url", "changelog")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "versionCode")

  /**
   * Shared by version_name and apk_url, since both are non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "versionName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "changelog")

  @Volatile
  private var constructorRef: Constructor<UpdateVersion>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("UpdateVersion").append(')') }

  override fun fromJson(reader: JsonReader): UpdateVersion {
    var versionCode: Int? = null
    var versionName: String? = null
    var apkUrl: String? = null
    var changelog: String? = null
    // Bit 3 corresponds to changelog, the fourth constructor parameter; it is cleared only when
    // the changelog key is read, even when its value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // versionCode = kotlin.Int
          versionCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionCode",
          "version_code", reader)
        }
        1 -> {
          // versionName = kotlin.String
          versionName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionName",
          "version_name", reader)
        }
        2 -> {
          // apkUrl = kotlin.String
          apkUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apkUrl", "apk_url",
          reader)
        }
        3 -> {
          // changelog = kotlin.String?
          changelog = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x0000_0008).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff7 is -1 with only bit 3 cleared, meaning changelog was present; without that key
    // the mask stays -1 and the defaults constructor fills changelog with null.
    return if (mask0 == 0xfffffff7.toInt()) {
      @Suppress("UNCHECKED_CAST")
      UpdateVersion(
        versionCode = versionCode ?: throw Util.missingProperty("versionCode", "version_code",
            reader),
        versionName = versionName ?: throw Util.missingProperty("versionName", "version_name",
            reader),
        apkUrl = apkUrl ?: throw Util.missingProperty("apkUrl", "apk_url", reader),
        changelog = changelog
      )
    } else {
      // The defaults constructor takes the four properties, then the mask, then a marker parameter
      // that is passed as null.
      val localConstructor: Constructor<UpdateVersion> = constructorRef ?:
          UpdateVersion::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      localConstructor.newInstance(
        versionCode ?: throw Util.missingProperty("versionCode", "version_code", reader),
        versionName ?: throw Util.missingProperty("versionName", "version_name", reader),
        apkUrl ?: throw Util.missingProperty("apkUrl", "apk_url", reader),
        changelog,
        mask0,
        null
      )
    }
  }

  /**
   * Writes every key in declaration order, sending a null changelog to the nullable adapter, which
   * decides how that null is written.
   */
  override fun toJson(writer: JsonWriter, value_: UpdateVersion?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version_code")
    intAdapter.toJson(writer, value_.versionCode)
    writer.name("version_name")
    stringAdapter.toJson(writer, value_.versionName)
    writer.name("apk_url")
    stringAdapter.toJson(writer, value_.apkUrl)
    writer.name("changelog")
    nullableStringAdapter.toJson(writer, value_.changelog)
    writer.endObject()
  }
}
