package com.example.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class BusinessSelectorItemSpan(
  private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
  private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  /**
   * Forwards the span scope unchanged and swaps the index for items[it].
   */
  override operator fun invoke(span: LazyGridItemSpanScope, it: Int): GridItemSpan = this.span(span, items[it])
}
