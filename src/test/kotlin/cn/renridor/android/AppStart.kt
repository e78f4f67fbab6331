package cn.renridor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the app here under Robolectric, its host. It starts the stand-ins on loopback, points the
 * app at them, launches MainActivity with the app's manifest and resources, then follows the steps file named
 * by -Dstart.steps (README, "Start"), printing the screen's visible text after each step and saving PNGs
 * under target/start. It plays the phone and its user, nothing more.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val phone = StartPhone(compose)

    @Test
    fun start() {
        val steps = File(requireNotNull(System.getProperty("start.steps")) { "-Dstart.steps=<file> is needed" })
        phone.use {
            steps.readLines().map(String::trim).filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { step ->
                println("> $step")
                phone.perform(step)
                phone.printScreen()
            }
        }
    }
}
