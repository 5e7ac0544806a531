/*
 * Maps an index to contentType(items[index]); an out-of-range index throws.
 */
package com.example.ui

internal class BusinessSelectorContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override operator fun invoke(index: Int): Any? = contentType(items[index])
}
