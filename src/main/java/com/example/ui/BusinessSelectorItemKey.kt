/*
 * Maps an index to key(items[index]); an out-of-range index throws.
 */
package com.example.ui

internal class BusinessSelectorItemKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override operator fun invoke(index: Int): Any? = key(items[index])
}
