package com.master.sweeper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a tap on its icon would, with storage and usage access granted as the user
 * grants them, runs it until the main screen's scan has ended, then prints the screen it reached
 * and its texts and writes target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        Phone.grantStorage()
        Phone.setUsageAccess(true)
        Phone.serveCleanerService()
        Phone.launch()
        Phone.idle(600)
        val main = Phone.follow()
        Phone.idleUntil(30_000) { "Scan end" in Phone.visibleTexts(main.window.decorView) }
        val screenshot = File("target/start-screen.png")
        Phone.screenshot(main, screenshot)
        println("Screen: ${main.javaClass.simpleName}")
        println("Texts: ${Phone.visibleTexts(main.window.decorView)}")
        println("Screenshot: ${screenshot.absolutePath}")
    }
}
