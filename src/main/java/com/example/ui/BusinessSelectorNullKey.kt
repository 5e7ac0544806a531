/*
 * Ignores the given item and always returns null, whatever is passed in.
 */
package com.example.ui

internal object BusinessSelectorNullKey : (Any?) -> Nothing? {
  override operator fun invoke(item: Any?) = null
}
