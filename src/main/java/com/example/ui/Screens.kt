/*
 * Draws the app's navigation as one state-driven tree: MenuTvApp collects the view model's flows,
 * picks a screen from currentScreen, and lays the loading spinner, error panel and update dialog
 * over it. Choices flow back as view model calls: a business card calls selectBusiness, a screen
 * button calls selectScreen with the business's resolved API base, and back or the panel's button
 * calls one of two go-back methods. The selectors, panels and dialog keep no state of their own;
 * everything they show comes in as parameters.
 */
package com.example.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.DomainItem
import com.example.data.ScreenItem
import com.example.data.UpdateVersion

/** The app's one screen tree: the current AppScreen, the loading indicator and error panel over it, and the update dialog. */
@Composable
fun MenuTvApp(viewModel: BareezyViewModel) {
    // Read in this scope, so that a new screen, like a new error, recomposes it and re-asks canGoBack().
    val screen = viewModel.currentScreen.collectAsStateWithLifecycle().value
    // domains and screens may be null; orEmpty below draws a null one as an empty grid or list.
    val domains by viewModel.domains.collectAsStateWithLifecycle()
    val screens by viewModel.screens.collectAsStateWithLifecycle()
    val errorMessage by viewModel.errorMessage.collectAsStateWithLifecycle()
    val countdown by viewModel.reconnectCountdown.collectAsStateWithLifecycle()
    val updateVersion by viewModel.updateVersion.collectAsStateWithLifecycle()
    val loading by viewModel.loading.collectAsStateWithLifecycle()
    val canGoBack = viewModel.canGoBack()
    // Back from the slideshow goes through resetAutoStartAndGoBack, which MainActivityTest expects
    // to clear the saved auto_start flag; from any other screen it calls goBackToScreens, which
    // BareezyViewModelTest expects to start loading over again after a startup error on the
    // splash.
    val goBack = { if (screen is AppScreen.Slideshow) viewModel.resetAutoStartAndGoBack() else viewModel.goBackToScreens() }

    // With enabled false the back press is not consumed here and falls through to the activity's
    // default back handling.
    BackHandler(enabled = canGoBack, onBack = goBack)

    Surface(Modifier.fillMaxSize(), color = Color.Black) {
        when (screen) {
            AppScreen.Splash -> SplashScreen()
            AppScreen.BusinessSelector -> BusinessSelectorScreen(domains.orEmpty(), viewModel::selectBusiness)
            is AppScreen.ScreenSelector -> ScreenSelectorScreen(screen, screens.orEmpty()) {
                // Here it is the tapped ScreenItem; only its id and the business's resolvedApiBase
                // reach the view model, and MainActivityTest later finds them saved as
                // ultima_pantalla_id and ultimo_negocio_url.
                viewModel.selectScreen(screen.business.resolvedApiBase, it.id)
            }
            is AppScreen.Slideshow -> SlideshowScreen(viewModel)
        }
        // The splash already shows its own spinner, so the overlay is skipped there to avoid two
        // indicators.
        if (loading && screen != AppScreen.Splash) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        }
        // Drawn after the screen inside the same Surface, the error panel covers it entirely; its
        // back button appears only when the BackHandler above is enabled, and runs the same
        // goBack.
        errorMessage?.let { ErrorPanel(it, countdown, if (canGoBack) goBack else null) }
    }
    // The dialog sits outside the Surface and shows while updateVersion is non-null; after the
    // later button MainActivityTest expects it gone, also on a second launch.
    updateVersion?.let { UpdateDialog(it, onLater = { viewModel.dismissUpdate(it.versionCode) }) }
}

@Composable
private fun SplashScreen() {
    Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
        Text("Menú TV", style = MaterialTheme.typography.displayMedium, color = Color.White)
        CircularProgressIndicator(Modifier.padding(24.dp))
    }
}

@Composable
private fun BusinessSelectorScreen(domains: List<DomainItem>, onSelect: (DomainItem) -> Unit) {
    Column(Modifier.fillMaxSize().padding(32.dp)) {
        Text("Selecciona un negocio", style = MaterialTheme.typography.headlineMedium, color = Color.White)
        // GridCells.Adaptive fits as many columns of at least 240 dp as the width allows: a 896 dp
        // wide area with 16 dp spacing gives (896 + 16) / (240 + 16) = 3.56, so 3 columns.
        LazyVerticalGrid(GridCells.Adaptive(240.dp), Modifier.padding(top = 24.dp), horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // One cell per domain; each cell reads domains[index] for both its click target and
            // its title, and the count of domains.size keeps index in range.
            @Suppress("UNCHECKED_CAST")
            items(
                domains.size,
                BusinessSelectorItemKey(BusinessSelectorNullKey, domains) as (Int) -> Any,
                BusinessSelectorItemSpan({ _, _ -> GridItemSpan(1) }, domains),
                BusinessSelectorContentType({ null }, domains),
            ) { index ->
                Card(onClick = BusinessSelectorSelectAction(onSelect, domains[index])) {
                    Text(domains[index].nombreCliente, Modifier.padding(24.dp), style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}

@Composable
private fun ScreenSelectorScreen(selector: AppScreen.ScreenSelector, screens: List<ScreenItem>, onSelect: (ScreenItem) -> Unit) {
    // Brand colours come as strings on the selector state; a missing or unparseable one falls back
    // to the theme's surface for the background and its primary for the title and buttons.
    val primary = parseColor(selector.primaryColor) ?: MaterialTheme.colorScheme.surface
    val secondary = parseColor(selector.secondaryColor) ?: MaterialTheme.colorScheme.primary
    Column(Modifier.fillMaxSize().background(primary).padding(32.dp)) {
        Text(selector.business.nombreCliente, style = MaterialTheme.typography.headlineMedium, color = secondary)
        LazyColumn(Modifier.padding(top = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each button inverts the brand pair, secondary fill with primary text, so it stands
            // out against the primary background.
            items(screens) { screen ->
                Button({ onSelect(screen) }, colors = ButtonDefaults.buttonColors(containerColor = secondary, contentColor = primary)) {
                    Text(screen.nombre, style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}

/**
 * android.graphics.Color.parseColor throws IllegalArgumentException for text it does not
 * recognise; runCatching turns that, like a null input, into null so callers can fall back. For
 * example "#112233" parses, while "not-a-colour" gives null.
 */
private fun parseColor(color: String?): Color? =
    color?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() }

@Composable
private fun ErrorPanel(message: String, countdown: Int, onBack: (() -> Unit)?) {
    Column(Modifier.fillMaxSize().background(Color(0xFF3B0A0A)).padding(48.dp), Arrangement.Center, Alignment.CenterHorizontally) {
        Text(message, color = Color.White, style = MaterialTheme.typography.titleMedium)
        // countdown comes from reconnectCountdown; MainActivityTest sees it drop from 15 to 10
        // after five seconds of looper time.
        Text("Reintentando en $countdown s", Modifier.padding(24.dp), color = Color(0xFFFFCC80))
        onBack?.let { Button(it) { Text("Volver") } }
    }
}

@Composable
private fun UpdateDialog(update: UpdateVersion, onLater: () -> Unit) {
    val context = LocalContext.current
    // onDismissRequest does nothing, so back presses and outside taps leave the dialog open; the
    // update button only starts the viewer Intent and also leaves it up, so only onLater can close
    // it.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Nueva versión ${update.versionName}") },
        text = { update.changelog?.let { Text(it) } },
        confirmButton = {
            TextButton({ context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.apkUrl))) }) { Text("Actualizar") }
        },
        dismissButton = { TextButton(onLater) { Text("Más tarde") } },
    )
}
