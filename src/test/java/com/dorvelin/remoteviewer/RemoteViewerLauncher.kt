package com.dorvelin.remoteviewer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvelin.remoteviewer.stubs.BrokerStandIn
import com.dorvelin.remoteviewer.stubs.PortalStandIn
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app on this machine, with Robolectric as its Android host: runs the broker and
 * portal stand-ins of stubs/ on loopback, points the settings at them, launches the app's
 * launcher activity, prints what the main screen shows and saves a picture of it to
 * target/main-screen.png. Not a test: README gives the command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RemoteViewerLauncher {
    @Test
    fun launch() {
        BrokerStandIn().use { broker ->
            PortalStandIn(listOf(ANN)).use { portal ->
                pointAppAt(broker)
                pointAppAt(portal)
                println("Broker stand-in on 127.0.0.1:${broker.port}, portal stand-in at ${portal.authUrl}")

                // getLaunchIntentForPackage gives null when the manifest declares no launcher
                // activity, so the launch stops here.
                val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
                val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
                // Runs work that setup() posted to the main looper, so the screen is printed and
                // drawn in its settled state.
                shadowOf(Looper.getMainLooper()).idle()

                println("${activity.title}: ${launch.component?.className}")
                printShown(activity.window.decorView)

                val screen = activity.window.decorView
                // At w360dp-h640dp-xhdpi (2x) the display is 720 x 1280 px. createBitmap throws if
                // the decor view was never laid out and has a width or height of 0.
                val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
                screen.draw(Canvas(picture))
                // This path is relative to the working directory, and target/ must already exist
                // there or outputStream() throws.
                val file = File("target/main-screen.png")
                // PNG is lossless, so the quality of 100 is ignored.
                file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Picture of the main screen: ${file.absolutePath}")
            }
        }
    }

    private fun printShown(view: View) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Only views with an id are printed, because getResourceEntryName needs a real resource
        // id.
        if (view is TextView && view.id != View.NO_ID) {
            // Empty text falls back to the hint, and to "" when there is no hint either.
            val shown = view.text.ifEmpty { view.hint ?: "" }
            println("  ${view.resources.getResourceEntryName(view.id)}: $shown")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printShown(view.getChildAt(it)) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(RemoteViewerLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit status is 0 only when the run had no failures, so a caller can check it.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
