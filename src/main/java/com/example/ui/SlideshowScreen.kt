/*
 * Renders the playing menu: SlideshowScreen reads activeSlides, the screen config and the centro
 * from the view model, and a single coroutine loop moves a position index through the slides. Each
 * position draws one Slide, an image with a zoom animation or an ExoPlayer video plus a text
 * panel, under an optional logo and clock and above an optional ticker. The loop calls
 * onLoopCompleted each time it wraps, the point where the view model may swap in newly synced
 * slides, and a changed slide list restarts the loop from the first slide.
 */
package com.example.ui

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.example.data.ScreenConfig
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

/** Plays activeSlides one at a time, each for duracionSlide seconds, and starts over after the last. */
@Composable
fun SlideshowScreen(viewModel: BareezyViewModel) {
    val slides by viewModel.activeSlides.collectAsStateWithLifecycle()
    val config by viewModel.config.collectAsStateWithLifecycle()
    val centro by viewModel.centro.collectAsStateWithLifecycle()
    val seconds = config?.duracionSlide ?: 8
    var position by remember { mutableIntStateOf(0) }

    // Keyed on slides and seconds: a new list after onLoopCompleted, or a new duration, cancels
    // this loop and starts another from position 0, so the index starts over on the new list.
    LaunchedEffect(slides, seconds) {
        position = 0
        while (true) {
            // Trace with 4 slides and 6 s: positions 1, 2 and 3 follow at 6, 12 and 18 s; at 24 s
            // the index wraps to 0 and onLoopCompleted runs, and each later round repeats from
            // there.
            delay(seconds * 1000L)
            // With an empty list this test is false on every tick, so each tick calls
            // onLoopCompleted while nothing is drawn.
            if (position + 1 < slides.size) {
                position++
            } else {
                // New slides staged by the background sync take over here, from the next loop.
                position = 0
                viewModel.onLoopCompleted()
            }
        }
    }

    // Returning early draws nothing at all, neither the overlays nor the ticker, while there is no
    // slide at the current index.
    val slide = slides.getOrNull(position) ?: return
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Box(Modifier.weight(1f).fillMaxWidth()) {
            if (config?.transicion == "fade") {
                // Pairing the slide with its position makes a step to an equal slide still count
                // as a new target, so it crossfades too; the destructuring drops the index again.
                Crossfade(position to slide, label = "slide") { (_, shown) -> Slide(shown, config, seconds) }
            } else {
                // key recreates Slide on every step, even when the same slide repeats, so the
                // video player and the zoom animation restart instead of carrying over.
                key(position, slide) { Slide(slide, config, seconds) }
            }
            Column(Modifier.align(Alignment.TopEnd).padding(24.dp), horizontalAlignment = Alignment.End) {
                if (config?.mostrarLogo == true) {
                    // Shown only with mostrarLogo set and a urlLogo on the centro; the centro's
                    // nombre becomes the image's content description, which MainActivityTest looks
                    // up.
                    centro?.urlLogo?.let { AsyncImage(it, centro?.nombre, Modifier.size(120.dp)) }
                }
                if (config?.mostrarReloj == true) Clock()
            }
        }
        // An empty ticker text hides the whole bar, not just the words.
        config?.tickerTexto?.takeIf { it.isNotEmpty() }?.let {
            // basicMarquee scrolls at tickerVelocidad dp per second, 60 when unset, and
            // Int.MAX_VALUE iterations keep it scrolling for as long as the slideshow shows.
            Text(it, Modifier.fillMaxWidth().background(Color(0xFF212121)).padding(vertical = 8.dp)
                .basicMarquee(iterations = Int.MAX_VALUE, velocity = (config?.tickerVelocidad ?: 60).dp),
                color = Color.White, maxLines = 1, style = MaterialTheme.typography.titleLarge)
        }
    }
}

@Composable
private fun Slide(slide: SlideItem, config: ScreenConfig?, seconds: Int) {
    Box(Modifier.fillMaxSize()) {
        when {
            // A video slide is taken to carry a mediaUrl; a slide with neither the video flag nor
            // a mediaUrl draws no media, only its texts over the black background.
            slide.isVideo -> VideoSlide(slide.mediaUrl!!)
            slide.mediaUrl != null -> ImageSlide(slide.mediaUrl, slide.productoNombre, seconds)
        }
        // Any posicionTexto other than "arriba", null included, puts the panel at the bottom.
        SlideTexts(slide, config, Modifier.align(if (config?.posicionTexto == "arriba") Alignment.TopStart else Alignment.BottomStart))
    }
}

private val HH_MM = DateTimeFormatter.ofPattern("HH:mm")

/** The current time as HH:mm, read again every second; the text recomposes only when the minute changes. */
@Composable
private fun Clock() {
    var time by remember { mutableStateOf(LocalTime.now().format(HH_MM)) }
    // Keyed on Unit, the loop runs once for as long as Clock stays composed; turning mostrarReloj
    // off removes Clock and cancels it.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            time = LocalTime.now().format(HH_MM)
        }
    }
    Text(time, Modifier.padding(top = 8.dp), color = Color.White, style = MaterialTheme.typography.headlineMedium)
}

@Composable
private fun ImageSlide(url: String, description: String, seconds: Int) {
    // The Animatable is kept across recompositions; the effect keyed on url passes it and the
    // slide's seconds to kenBurnsZoom, and the parent's key restarts both for each new position.
    val scale = remember { Animatable(1f) }
    LaunchedEffect(url) { kenBurnsZoom(scale, seconds) }
    // scale.value is read inside the graphicsLayer block, so each animation frame only redraws the
    // layer instead of recomposing the image.
    AsyncImage(url, description, Modifier.fillMaxSize().graphicsLayer { scaleX = scale.value; scaleY = scale.value },
        contentScale = ContentScale.Crop)
}

@Composable
private fun VideoSlide(url: String) {
    val context = LocalContext.current
    // remember(url) builds one player per URL; playWhenReady set before prepare() lets playback
    // begin as soon as the player is ready.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            playWhenReady = true
            prepare()
        }
    }
    DisposableEffect(player) { ExoPlayerReleaser(player) }
    // The factory runs once per AndroidView; useController false hides the playback controls.
    AndroidView({ PlayerView(it).apply { useController = false; this.player = player } }, Modifier.fillMaxSize())
}

@Composable
private fun SlideTexts(slide: SlideItem, config: ScreenConfig?, modifier: Modifier) {
    Column(modifier.fillMaxWidth().background(Color(0xCC000000)).padding(32.dp)) {
        Text(slide.categoriaNombre, color = Color(0xFFFFCC80), style = MaterialTheme.typography.titleMedium)
        Text(slide.productoNombre, color = Color.White, style = MaterialTheme.typography.displaySmall)
        if (config?.mostrarDescripcion == true) {
            slide.descripcion?.let { Text(it, color = Color.White, style = MaterialTheme.typography.bodyLarge) }
        }
        // config is smart-cast to non-null inside this block, which is why tamanoPrecio below is
        // read without ?.; "grande" picks the larger headline style.
        if (config?.mostrarPrecios == true) {
            slide.precios.forEach {
                // Example: formatoNombre "Tapa" and precio 3.5 give "Tapa 3.50 €", and a null
                // formatoNombre leaves just "3.50 €". String.format uses the default locale, so
                // the decimal separator follows the device.
                Text(listOfNotNull(it.formatoNombre, "%.2f €".format(it.precio)).joinToString(" "), color = Color(0xFFFFEB3B),
                    style = if (config.tamanoPrecio == "grande") MaterialTheme.typography.headlineSmall else MaterialTheme.typography.titleMedium)
            }
        }
        // Allergens and indicators need both the config flag and a non-empty list, so an empty
        // list adds no bare heading.
        if (config?.mostrarAlergenos == true && slide.alergenos.isNotEmpty()) {
            Text("Alérgenos: " + slide.alergenos.joinToString { it.nombre }, color = Color.White)
        }
        if (config?.mostrarIndicadores == true && slide.indicadores.isNotEmpty()) {
            Text(slide.indicadores.joinToString(" · ") { it.nombre }, color = Color(0xFFA5D6A7))
        }
    }
}
