/*
 * Loads the dashboard URL from the launching intent into a JavaScript-enabled WebView, then starts
 * TraderBotService as a foreground service, so the page and the service begin together in
 * onCreate.
 */
package com.belnolor.app

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    /**
     * Shows the dashboard URL that SplashActivity hands on and starts the engine service.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val webView = findViewById<WebView>(R.id.dashboard_webview)
        webView.settings.javaScriptEnabled = true
        // The caller must put a dashboard_url extra on the intent; without it the !! throws a
        // NullPointerException and onCreate fails.
        webView.loadUrl(intent.getStringExtra("dashboard_url")!!)

        startForegroundService(Intent(this, TraderBotService::class.java))
    }
}
