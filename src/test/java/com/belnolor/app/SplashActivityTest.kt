/*
 * Runs SplashActivity against a local HTTP server that Cloud starts once and publishes in the
 * trader.cloud.url system property. Each test sets the status the server answers with, then
 * splash() pumps the main looper until the splash finishes. It then checks that MainActivity was
 * launched with the server's login page and returns the status TextView for the caller to inspect.
 */
package com.belnolor.app

import android.os.Looper
import android.widget.TextView

import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The cloud server on this machine: it answers [status], or nothing when that is 0. */
object Cloud {
    var status = 200
    /**
     * Port 0 lets the system pick a free port, and the URL is built from the port actually bound.
     */
    val url = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).run {
        // A status of 0 closes the exchange without sending headers, so the client gets no HTTP
        // answer; -1 means an empty body.
        createContext("/") { if (status > 0) it.sendResponseHeaders(status, -1); it.close() }
        start()
        "http://127.0.0.1:${address.port}".also { System.setProperty("trader.cloud.url", it) }
    }
}

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** Runs the splash with the cloud answering [status] until it opens the login page; returns its status text. */
    private fun splash(status: Int): TextView {
        // Touching Cloud here initializes the object, which starts the server and sets the
        // property before the splash is built.
        Cloud.status = status
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Waits at most about 10 s (1000 × 10 ms). idle() runs posted main-thread work, and the
        // sleep gives the background probe time to reply. After the splash finishes, the remaining
        // rounds do nothing.
        repeat(1000) {
            if (!splash.isFinishing) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("${Cloud.url}/login.html", intent.getStringExtra("dashboard_url"))
        return splash.findViewById(R.id.splash_status)
    }

    @Test
    fun connectedCloudShowsGreenStatus() {
        val text = splash(200)
        assertEquals("✓ Servidor AWS Conectado (São Paulo)", text.text.toString())
        assertEquals(0xFF10B981.toInt(), text.currentTextColor)
    }

    @Test
    fun otherAnswerOrNoneShowsConnecting() {
        // A 503 and no answer at all must both leave the same text.
        for (status in listOf(503, 0)) assertEquals("Conectando...", splash(status).text.toString())
    }

    @Test
    fun splashDestroyedMidProbeStartsNothing() {
        Cloud.status = 200
        // Destroys the splash right after setup, before the probe can answer. The loop then runs
        // about 1 s so that any late callback would still get to run.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup().destroy()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
