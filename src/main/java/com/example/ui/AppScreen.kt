/*
 * Closed set of UI screens, so a when over AppScreen can cover every case without an else branch;
 * ScreenSelector's colors default to null.
 */
package com.example.ui

import com.example.data.DomainItem

sealed class AppScreen {
    object Splash : AppScreen()
    object BusinessSelector : AppScreen()
    data class ScreenSelector(val business: DomainItem, val primaryColor: String? = null, val secondaryColor: String? = null) : AppScreen()
    data class Slideshow(val apiBase: String, val screenId: Int) : AppScreen()
}
