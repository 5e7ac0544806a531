/*
 * Captures one DomainItem so onSelect can be fired later as a no-argument action.
 */
package com.example.ui

import com.example.data.DomainItem

internal class BusinessSelectorSelectAction(
  private val onSelect: (DomainItem) -> Unit,
  private val domain: DomainItem,
) : () -> Unit {
  override fun invoke() {
    onSelect(domain)
  }
}
