/*
 * Exercises BareezyViewModel directly, with no UI, against SignageStandIn: business selection,
 * slide building, auto-start, background sync and error messages. Every test waits with awaitMain,
 * which keeps running the main looper while replies arrive on other threads, and moves time only
 * by idling that looper. Slide swaps are set off by calling onLoopCompleted by hand, the call
 * SlideshowScreen makes at each loop end.
 */
package com.example.ui

import android.content.Context
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.SignageStandIn

const val BAR_UNO = "https://api.example/cartas/api/carta_publica.php"

/** Runs the main looper until [done] holds; the stand-in's replies arrive on OkHttp's threads. */
fun awaitMain(done: () -> Boolean) {
    // The limit is 30 s of real time, not looper time, since the wait is for network replies from
    // other threads.
    val deadline = System.currentTimeMillis() + 30_000
    while (!done()) {
        // check throws IllegalStateException with "timed out", failing the test instead of
        // spinning on.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives those threads time to post their replies between idles.
        Thread.sleep(5)
    }
}

/** The view model's rules, through the real BareezyViewModel against the signage stand-in. */
@RunWith(RobolectricTestRunner::class)
class BareezyViewModelTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startStandIn() = SignageStandIn.start()

    @After
    fun stopStandIn() = SignageStandIn.stop()

    /**
     * Waits for the business grid, so each test starts once the domain list has loaded.
     */
    private fun startedViewModel() = BareezyViewModel(app).also { vm -> awaitMain { vm.currentScreen.value == AppScreen.BusinessSelector } }

    @Test
    fun businessFallsBackToCartaApiAndTakesBrandColours() {
        val vm = startedViewModel()
        vm.selectBusiness(vm.domains.value!!.first { it.nombreCliente == "Horno Tres" })
        awaitMain { vm.currentScreen.value is AppScreen.ScreenSelector }
        val screen = vm.currentScreen.value as AppScreen.ScreenSelector
        // The /cartas/ base does not answer for this business, so resolvedApiBase holds the
        // /carta/ one.
        assertEquals("https://hornotres.example/carta/api/carta_publica.php", screen.business.resolvedApiBase)
        assertEquals("#1B5E20" to "#C8E6C9", screen.primaryColor to screen.secondaryColor)
        assertEquals(listOf("Escaparate"), vm.screens.value!!.map { it.nombre })
    }

    @Test
    fun slidesFollowCategoryFilterImageRuleOrderAndFlatGrouping() {
        val vm = startedViewModel()
        vm.selectScreen(BAR_UNO, 100)
        awaitMain { vm.currentScreen.value == AppScreen.Slideshow(BAR_UNO, 100) }
        // categories "1, 3,x": Tapas (posicion 2) before Postres (3); no image, or an empty ruta, gives no slide
        assertEquals(listOf("Croquetas de jamón", "Patatas bravas", "Patatas bravas", "Flan casero"), vm.activeSlides.value.map { it.productoNombre })
        // One slide per media item: the product with a video and an image gives two slides, and
        // only the video one is flagged isVideo.
        assertEquals(listOf("croquetas.png", "bravas.mp4", "bravas.png", "flan.png"), vm.activeSlides.value.map { it.mediaUrl!!.substringAfterLast('/') })
        assertEquals(listOf(false, true, false, false), vm.activeSlides.value.map { it.isVideo })

        val cafe = "https://cafedos.example/cartas/api/carta_publica.php"
        vm.selectScreen(cafe, 200)
        awaitMain { vm.currentScreen.value == AppScreen.Slideshow(cafe, 200) }
        // a flat list is grouped by categoria_id, in id order; excluir_sin_imagen false keeps "Cortado"
        assertEquals(listOf("Categoría 4: Croissant", "Categoría 7: Café con leche", "Categoría 7: Cortado"),
            vm.activeSlides.value.map { "${it.categoriaNombre}: ${it.productoNombre}" })
        // That slide has no mediaUrl, so SlideshowScreen draws only its texts for it.
        assertEquals(null, vm.activeSlides.value.last().mediaUrl)
    }

    @Test
    fun autoStartOpensSavedScreenAndSyncedSlidesWaitForTheLoopEnd() {
        app.getSharedPreferences("BareezyPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean("auto_start", true).putString("ultimo_negocio_url", BAR_UNO).putInt("ultima_pantalla_id", 100).commit()
        val vm = BareezyViewModel(app)
        awaitMain { vm.currentScreen.value == AppScreen.Slideshow(BAR_UNO, 100) }
        // The served data changes only after the slideshow has loaded, so only the background sync
        // can see the new name.
        SignageStandIn.serve(File("stubs/data.json").readText().replace("Flan casero", "Tarta de queso"))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        awaitMain { ShadowLog.getLogsForTag("BareezyTV").any { it.msg.startsWith("Background sync completed") } }
        // Synced slides are held back: the last slide keeps its old name until onLoopCompleted
        // swaps them in.
        assertEquals("Flan casero", vm.activeSlides.value.last().productoNombre)
        vm.onLoopCompleted()
        assertEquals("Tarta de queso", vm.activeSlides.value.last().productoNombre)
    }

    @Test
    fun syncAsksTheBaseTheSlideshowLoadedFrom() {
        // Horno Tres answers only at /carta/api/, the second candidate
        val horno = "https://hornotres.example/cartas/api/carta_publica.php"
        val vm = startedViewModel()
        vm.selectScreen(horno, 300)
        awaitMain { vm.currentScreen.value == AppScreen.Slideshow(horno, 300) }
        SignageStandIn.serve(File("stubs/data.json").readText().replace("Pan de masa madre", "Pan de centeno"))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        // This waits for any background-sync log line, then checks that the swapped slides carry
        // the new name, which only the base the slideshow loaded from serves.
        awaitMain { ShadowLog.getLogsForTag("BareezyTV").any { it.msg.startsWith("Background sync") } }
        vm.onLoopCompleted()
        assertEquals(listOf("Pan de centeno"), vm.activeSlides.value.map { it.productoNombre })
    }

    @Test
    fun backFromTheStartupErrorOnTheSplashStartsOver() {
        SignageStandIn.stop()
        val vm = BareezyViewModel(app)
        awaitMain { vm.errorMessage.value != null }
        SignageStandIn.start()
        // Back from the splash after the failed start, with SignageStandIn up again, loads the
        // domains anew and reaches the business grid.
        vm.goBackToScreens()
        awaitMain { vm.currentScreen.value == AppScreen.BusinessSelector }
    }

    @Test
    fun loadFaultsShowNoScreensConfiguredOrTheServersError() {
        val vm = startedViewModel()
        // Pizzería Cuatro's API is not served: both bases answer an HTML 404 page
        vm.selectBusiness(vm.domains.value!!.first { it.nombreCliente == "Pizzería Cuatro" })
        awaitMain { vm.errorMessage.value != null }
        assertEquals("No hay pantallas configuradas", vm.errorMessage.value)

        // Selecting a screen replaces the earlier error message with this screen's own.
        vm.selectScreen(BAR_UNO, 102)
        awaitMain { vm.errorMessage.value != "No hay pantallas configuradas" }
        // The message names the base it tried and the server's error text, on two lines.
        assertEquals("Base: https://api.example/carta/api/carta_publica.php\nError: Carta 99 no encontrada", vm.errorMessage.value)
    }
}
