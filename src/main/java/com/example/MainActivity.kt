/*
 * Hosts the app's single Compose tree: the activity-scoped BareezyViewModel is handed to MenuTvApp
 * inside a dark Material 3 theme.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import com.example.ui.BareezyViewModel
import com.example.ui.MenuTvApp

class MainActivity : ComponentActivity() {

    /**
     * viewModels() keeps one instance across configuration changes, so a recreated activity reuses
     * its state.
     */
    private val viewModel: BareezyViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                MenuTvApp(viewModel)
            }
        }
    }
}
