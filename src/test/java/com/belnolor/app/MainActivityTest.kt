/*
 * Starts MainActivity under Robolectric with a dashboard_url extra, then checks that the WebView
 * was asked to load exactly that URL and that the first service started was TraderBotService.
 */
package com.belnolor.app

import android.content.Intent
import android.webkit.WebView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun showsDashboardUrlAndStartsEngineService() {
        val url = "http://127.0.0.1:8000/login.html"
        // setup() drives create, start and resume, so onCreate runs with this intent before the
        // assertions.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("dashboard_url", url)).setup().get()
        assertEquals(url, shadowOf(main.findViewById<WebView>(R.id.dashboard_webview)).lastLoadedUrl)
        // nextStartedService takes the oldest service intent Robolectric recorded, so this checks
        // the first one started.
        assertEquals(TraderBotService::class.java.name, shadowOf(main).nextStartedService.component!!.className)
    }
}
