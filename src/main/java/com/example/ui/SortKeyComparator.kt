/*
 * Orders slides by positionKey as plain text, so "10" sorts before "9".
 */
package com.example.ui

class SortKeyComparator : Comparator<SlideItem> {
    override fun compare(a: SlideItem, b: SlideItem): Int {
        return a.positionKey.compareTo(b.positionKey)
    }
}
