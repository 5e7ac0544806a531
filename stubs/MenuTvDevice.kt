// Stand-in for the Android TV device that runs the app (the README's start command, not a test):
// starts the signage stand-in, launches MainActivity under Robolectric through the leanback launch intent,
// as a TV's launcher does, and runs it in real time. -Dpick names, comma-separated, the texts the user
// presses in turn ("relaunch" closes the app and launches it again); -Dseconds is how long it runs after
// them. Then it prints the texts on screen and writes target/screen.png.
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MenuTvDevice {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun launch(): ActivityScenario<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        return ActivityScenario.launch(app.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)!!)
    }

    /** One frame of real time, for the app's own clock and for the Compose frame clock alike. */
    private fun frame() {
        compose.mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(16)
    }

    private fun runFor(seconds: Int) = repeat(seconds * 60) { frame() }

    @Test
    fun run() {
        SignageStandIn.start()
        compose.mainClock.autoAdvance = false
        var scenario = launch()
        for (pick in System.getProperty("pick", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            if (pick == "relaunch") {
                scenario.close()
                scenario = launch()
                continue
            }
            var waited = 0
            while (compose.onAllNodesWithText(pick).fetchSemanticsNodes().isEmpty() && waited++ < 20 * 60) frame()
            compose.onAllNodesWithText(pick).onFirst().performClick()
        }
        runFor(System.getProperty("seconds", "5").toInt())

        println("Texts on screen:")
        compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.forEach { println("  $it") }
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
        println("Screen written to target/screen.png")
        scenario.close()
        SignageStandIn.stop()
    }
}
