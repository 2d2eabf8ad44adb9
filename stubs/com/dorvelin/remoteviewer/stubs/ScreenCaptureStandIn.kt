/*
 * Stand-in for the phone's screen capture (a device, not rebuilt here): the consent result that
 * Android's capture dialog hands back, and the frames that the virtual display of a running
 * projection delivers into its surface. Its shadows are registered in robolectric.properties.
 */
package com.dorvelin.remoteviewer.stubs

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.hardware.display.VirtualDisplay
import android.hardware.display.VirtualDisplayConfig
import android.media.Image
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

object ScreenCaptureStandIn {
    private const val REFRESH_MS = 33L

    /** The plain content of every frame. */
    const val SCREEN_COLOR = 0xFF2E7D32.toInt()

    /** The result that the consent dialog hands back when the user allows capture. */
    fun consentResult(projection: Projection = Projection()): Intent =
        Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection.asBinder())

    /** A granted projection: it refreshes each virtual display created on it until it stops. */
    class Projection : IMediaProjection.Stub() {
        @Volatile
        private var running = true
        private var callback: IMediaProjectionCallback? = null

        /** False while the screen shows no change, so that no new frame is drawn. */
        @Volatile
        var changing = true

        fun show(display: VirtualDisplay) {
            Thread {
                // The display keeps its token until it is released.
                while (running && ReflectionHelpers.getField<Any?>(display, "mToken") != null) {
                    if (changing) {
                        val surface = display.surface
                        val canvas = surface.lockCanvas(null)
                        canvas.drawColor(SCREEN_COLOR)
                        surface.unlockCanvasAndPost(canvas)
                    }
                    try {
                        Thread.sleep(REFRESH_MS)
                    } catch (_: InterruptedException) {
                        return@Thread
                    }
                }
            }.apply {
                name = "ScreenCaptureStandIn"
                isDaemon = true
                start()
            }
        }

        override fun start(callback: IMediaProjectionCallback) {
            this.callback = callback
        }

        override fun stop() {
            if (!running) return
            running = false
            callback?.onStop()
        }

        override fun isValid() = running
        override fun canProjectAudio() = false
        override fun canProjectVideo() = true
        override fun canProjectSecureVideo() = false
        override fun applyVirtualDisplayFlags(flags: Int) = flags
        override fun registerCallback(callback: IMediaProjectionCallback) {}
        override fun unregisterCallback(callback: IMediaProjectionCallback) {}
        override fun getLaunchCookie(): ActivityOptions.LaunchCookie? = null
        override fun setLaunchCookie(cookie: ActivityOptions.LaunchCookie?) {}
        override fun getTaskId() = -1
        override fun setTaskId(taskId: Int) {}
        override fun notifyVirtualDisplayCreated(displayId: Int) {}
    }
}

/** Hands each virtual display of a stand-in projection to it. */
@Implements(MediaProjection::class)
class ShadowCapturingMediaProjection {
    @RealObject
    private lateinit var realProjection: MediaProjection

    @Implementation
    fun createVirtualDisplay(builder: VirtualDisplayConfig.Builder, callback: VirtualDisplay.Callback?, handler: Handler?): VirtualDisplay? {
        val display = reflector(MediaProjectionReflector::class.java, realProjection).createVirtualDisplay(builder, callback, handler)
        (realProjection.projection as? ScreenCaptureStandIn.Projection)?.let { projection -> display?.let(projection::show) }
        return display
    }

    @ForType(MediaProjection::class)
    interface MediaProjectionReflector {
        @Direct
        fun createVirtualDisplay(builder: VirtualDisplayConfig.Builder, callback: VirtualDisplay.Callback?, handler: Handler?): VirtualDisplay?
    }
}

/** Gives each captured image one RGBA plane of the plain screen content. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class ShadowCapturedImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject
    private lateinit var realImage: Image

    @Implementation
    fun nativeCreatePlanes(numPlanes: Int, readerFormat: Int, readerUsage: Long): Any {
        val width = realImage.width
        val height = realImage.height
        val pixels = ByteBuffer.allocateDirect(width * height * 4)
        val rgba = byteArrayOf(
            Color.red(ScreenCaptureStandIn.SCREEN_COLOR).toByte(),
            Color.green(ScreenCaptureStandIn.SCREEN_COLOR).toByte(),
            Color.blue(ScreenCaptureStandIn.SCREEN_COLOR).toByte(),
            Color.alpha(ScreenCaptureStandIn.SCREEN_COLOR).toByte()
        )
        repeat(width * height) { pixels.put(rgba) }
        pixels.rewind()

        val planeClass = Class.forName("android.media.ImageReader\$SurfaceImage\$SurfacePlane", true, realImage.javaClass.classLoader)
        val constructor = planeClass.getDeclaredConstructor(realImage.javaClass, Int::class.java, Int::class.java, ByteBuffer::class.java)
            .apply { isAccessible = true }
        val planes = java.lang.reflect.Array.newInstance(planeClass, 1)
        java.lang.reflect.Array.set(planes, 0, constructor.newInstance(realImage, width * 4, 4, pixels))
        return planes
    }
}
