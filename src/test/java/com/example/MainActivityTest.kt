/*
 * Drives the real MainActivity under Robolectric against SignageStandIn, one screen flow per test.
 * Time moves only by hand on two clocks: the compose test clock, with autoAdvance off, steps
 * frames and slide timers, while idling the main looper for whole seconds moves the view model's
 * delays such as the retry countdown and the background sync. The helpers at the top pump one
 * frame and the looper per check, and every launched scenario is closed after its test before
 * SignageStandIn stops.
 */
package com.example

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.ui.BAR_UNO
import com.example.ui.BareezyViewModel
import com.example.ui.awaitMain
import java.io.File
import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.SignageStandIn

/** Frames are pumped by hand (the slideshow never idles); this waits, frame by frame, until the text shows. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) = waitUntil(20_000) {
    // Each check first steps the compose clock by one frame and runs the looper's pending work,
    // since with autoAdvance off neither happens on its own; waitUntil gives up after 20 s of real
    // time.
    mainClock.advanceTimeByFrame()
    shadowOf(Looper.getMainLooper()).idle()
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
}

fun ComposeTestRule.assertNoText(text: String) {
    mainClock.advanceTimeByFrame()
    shadowOf(Looper.getMainLooper()).idle()
    // Unlike awaitText this checks once, after a single frame, and matches any node that contains
    // the text as a substring.
    onNodeWithText(text, substring = true).assertDoesNotExist()
}

fun ComposeTestRule.click(text: String) {
    awaitText(text)
    // Matches the exact full text, so the label must be unique on screen or onNodeWithText fails
    // on the extra matches.
    onNodeWithText(text).performClick()
}

/** lifecycle's AndroidViewModelFactory keeps the first test's Application in a static; each test has its own. */
fun forgetTheFirstTestsApplication() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run {
    // Reflection on the private static _instance field, set to null so the factory is built again
    // for the current test's Application; it has to run before the activity launches, as
    // startStandIn does.
    isAccessible = true
    set(null, null)
}

private val HH_MM: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

fun idleMainLooperFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** The start and the screens around the slideshow, through MainActivity against the signage stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun startStandIn() {
        forgetTheFirstTestsApplication()
        // Turned off here, so only awaitText and advanceTimeBy move compose time and the slide
        // timers run exactly as far as a test asks.
        compose.mainClock.autoAdvance = false
        SignageStandIn.start()
    }

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun stopStandIn() {
        // Closing every scenario destroys its activity before SignageStandIn stops, so no activity
        // from this test outlives it.
        scenarios.forEach { it.close() }
        SignageStandIn.stop()
    }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    @Test
    fun launchShowsTheBusinessGrid() {
        launch()
        compose.awaitText("Selecciona un negocio")
        listOf("Bar Uno", "Café Dos", "Horno Tres", "Pizzería Cuatro").forEach { compose.awaitText(it) }
    }

    @Test
    fun startupFailureCountsDownAndRetriesUntilTheServerAnswers() {
        SignageStandIn.stop()
        val scenario = launch()
        // With SignageStandIn stopped the first request fails, and its message is shown with a
        // countdown from 15 s.
        compose.awaitText("Network/Timeout calling URL: https://signage.example/api/tv_main.php?accion=dominios", substring = true)
        compose.awaitText("Reintentando en 15 s")
        idleMainLooperFor(5)
        compose.awaitText("Reintentando en 10 s")

        SignageStandIn.start()
        // These 11 seconds pass the 15 s mark (5 + 11 = 16), so the retry runs while
        // SignageStandIn answers and the grid loads.
        idleMainLooperFor(11)
        compose.awaitText("Bar Uno")
        compose.assertNoText("Reintentando")
        // once loaded, the retry loop is stopped: its countdown stands still
        lateinit var viewModel: BareezyViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[BareezyViewModel::class.java] }
        val countdown = viewModel.reconnectCountdown.value
        idleMainLooperFor(10)
        assertEquals(countdown, viewModel.reconnectCountdown.value)
        compose.awaitText("Bar Uno")
    }

    @Test
    fun pickingABusinessShowsItsScreens() {
        launch()
        compose.click("Bar Uno")
        listOf("Pantalla barra", "Pantalla terraza", "Pantalla cocina").forEach { compose.awaitText(it) }
    }

    @Test
    fun pickingAScreenSavesAutoStartAndLeavesTheSelectorsForTheSlideshow() {
        launch()
        compose.click("Bar Uno")
        compose.click("Pantalla barra")
        compose.awaitText("Croquetas de jamón")
        compose.assertNoText("Pantalla barra")
        assertEquals(Triple(true, BAR_UNO, 100),
            Triple(prefs.getBoolean("auto_start", false), prefs.getString("ultimo_negocio_url", null), prefs.getInt("ultima_pantalla_id", -1)))
    }

    @Test
    fun backFromTheScreenSelectorReturnsToTheBusinesses() {
        val scenario = launch()
        compose.click("Bar Uno")
        compose.awaitText("Pantalla barra")
        // The dispatcher's onBackPressed reaches the BackHandler in MenuTvApp just as a device
        // back key would.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.awaitText("Café Dos")
        compose.assertNoText("Pantalla barra")
    }

    @Test
    fun updateDialogOpensTheApkOrIsPutOffForGood() {
        // use closes this first scenario, so the second launch below is a fresh activity that must
        // not show the put-off version again.
        launch().use {
            compose.awaitText("Nueva versión 1.1.0")
            compose.awaitText("Vídeos en bucle y arranque más rápido.")
            compose.click("Actualizar")
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "https://signage.example/descargas/menu-tv-1.1.0.apk", intent.action to intent.dataString)
            compose.click("Más tarde")
            compose.assertNoText("Nueva versión")
        }
        launch()
        compose.awaitText("Bar Uno")
        // Two update-check log lines prove the second launch did check, so the missing dialog
        // comes from the earlier put-off, not from a skipped check.
        awaitMain { ShadowLog.getLogsForTag("BareezyTV").count { it.msg.startsWith("Update check") } == 2 }
        compose.assertNoText("Nueva versión")
    }

    @Test
    fun productsThatFailToLoadShowTheErrorCountdownAndBack() {
        launch()
        compose.click("Bar Uno")
        compose.click("Pantalla cocina")
        compose.awaitText("Base: https://api.example/carta/api/carta_publica.php\nError: Carta 99 no encontrada")
        compose.awaitText("Reintentando en 15 s")
        // The error panel's back button leads back to the screen list, and the error text goes
        // with it.
        compose.click("Volver")
        compose.awaitText("Pantalla cocina")
        compose.assertNoText("Carta 99")
    }

    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("BareezyPrefs", 0)

    // commit writes synchronously, so the saved screen is in place before the activity starts and
    // reads it.
    private fun saveAutoStart(screenId: Int) = prefs.edit().putBoolean("auto_start", true)
        .putString("ultimo_negocio_url", BAR_UNO).putInt("ultima_pantalla_id", screenId).commit()

    @Test
    fun slideshowShowsEachSlideForItsDurationAndStartsOverWithSyncedSlides() {
        launch()
        compose.click("Bar Uno")
        compose.click("Pantalla barra")
        listOf("Tapas", "Croquetas de jamón", "Caseras, seis unidades", "Tapa 3.50 €", "Ración 8.00 €", "Alérgenos: Gluten, Lácteos", "Casero")
            .forEach { compose.awaitText(it) }
        compose.onNodeWithContentDescription("Bar Uno Centro").assertExists()
        // For screen 100 the text panel sits at the bottom, so a line of it centres below 80% of
        // the screen height.
        assertTrue(heightFraction("Casero") > 0.8f)
        // Screen 100's config shows neither clock nor ticker, which the later test turns on for
        // screen 101.
        listOf(LocalTime.now().format(HH_MM), "Menú del día").forEach { compose.assertNoText(it) }
        // Six seconds of compose time move the loop on by one slide.
        compose.mainClock.advanceTimeBy(6_000)
        compose.awaitText("Con salsa picante")
        compose.assertNoText("Croquetas de jamón")

        // the background sync stages renamed slides: the running loop ends as it was, the next one shows them
        SignageStandIn.serve(File("stubs/data.json").readText().replace("Flan casero", "Tarta de queso"))
        // Thirty minutes of looper time let the background sync run; the compose clock stays put,
        // so the slideshow is still on its second slide.
        idleMainLooperFor(30 * 60)
        awaitMain { ShadowLog.getLogsForTag("BareezyTV").any { it.msg.startsWith("Background sync completed") } }
        // Trace at 6 s per slide: +12 s takes the loop to position 3, still showing the old name;
        // +6 s wraps to position 0 and calls onLoopCompleted; +18 s reaches position 3 again, now
        // with the renamed slide.
        compose.mainClock.advanceTimeBy(12_000)
        compose.awaitText("Flan casero")
        compose.mainClock.advanceTimeBy(6_000)
        compose.awaitText("Croquetas de jamón")
        compose.mainClock.advanceTimeBy(18_000)
        compose.awaitText("Tarta de queso")
    }

    @Test
    fun savedScreenStartsDirectlyAndHidesWhatItsConfigTurnsOff() {
        saveAutoStart(101)
        launch()
        compose.awaitText("Croquetas de jamón")
        // Screen 101's config hides the description, prices, allergens, indicators and logo that
        // screen 100 shows.
        listOf("Selecciona un negocio", "Caseras, seis unidades", "3.50 €", "Alérgenos", "Casero").forEach { compose.assertNoText(it) }
        compose.onNodeWithContentDescription("Bar Uno Centro").assertDoesNotExist()
        // the text panel stands at the top, with a clock that shows the time now and a ticker below
        assertTrue(heightFraction("Tapas") < 0.2f)
        compose.awaitText(LocalTime.now().format(HH_MM))
        compose.awaitText("Menú del día a 12 € · Terraza abierta hasta medianoche · Pregunte por las tapas de temporada · Reservas para grupos en la barra")
    }

    /** Where a text's centre stands on the screen: 0 at the top edge, 1 at the bottom one. */
    private fun heightFraction(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.center.y /
        RuntimeEnvironment.getApplication().resources.displayMetrics.heightPixels

    @Test
    fun backFromTheSlideshowClearsAutoStartAndShowsTheScreens() {
        saveAutoStart(100)
        val scenario = launch()
        compose.awaitText("Croquetas de jamón")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.awaitText("Pantalla barra")
        // getBoolean defaults to true here, so the assertion passes only if false was written, not
        // if the key is merely absent.
        assertEquals(false, prefs.getBoolean("auto_start", true))
    }
}
