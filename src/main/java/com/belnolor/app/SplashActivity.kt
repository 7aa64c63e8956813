/*
 * Shows a splash screen while it probes the cloud server's status endpoint off the main thread,
 * then updates a status label with the result. After that it starts MainActivity with a login URL
 * in the dashboard_url extra and finishes itself. Network work runs on an IO-dispatched scope
 * owned by the activity, and each view change switches back to Main. onDestroy cancels the scope,
 * so a pending probe or delay cannot start MainActivity after the splash is gone.
 */
package com.belnolor.app

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {

    /**
     * SupervisorJob stops one failed child from cancelling the scope. The scope itself is
     * cancelled only in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val statusText = findViewById<TextView>(R.id.splash_status)

        scope.launch {
            withContext(Dispatchers.Main) {
                statusText.text = "Conectando al Servidor en la Nube (AWS)..."
            }

            // Probar conectividad con el servidor en la nube
            val conectaAws = probarConexion("$AWS_CLOUD_URL/api/status")

            // Both branches yield the same login URL, so the probe only chooses the status text,
            // its colour and the pause: 600 ms on success, 400 ms otherwise.
            val urlFinal = if (conectaAws) {
                withContext(Dispatchers.Main) {
                    statusText.text = "✓ Servidor AWS Conectado (São Paulo)"
                    statusText.setTextColor(0xFF10B981.toInt()) // Verde Éxito
                }
                delay(600)
                AWS_LOGIN_URL
            } else {
                withContext(Dispatchers.Main) {
                    statusText.text = "Conectando..."
                }
                delay(400)
                AWS_LOGIN_URL
            }

            withContext(Dispatchers.Main) {
                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                intent.putExtra("dashboard_url", urlFinal)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Returns true only for HTTP 200. Any other code, a malformed URL, a connect or read timeout
     * after 2500 ms, or any other exception gives false. An opened connection is disconnected in
     * finally.
     */
    private fun probarConexion(urlStr: String): Boolean {
        var conn: HttpURLConnection? = null
        return try {
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = CONNECT_TIMEOUT_MS // Timeout de 2.5 segundos
            conn.readTimeout = CONNECT_TIMEOUT_MS
            conn.requestMethod = "GET"
            conn.connect()
            val responseCode = conn.responseCode
            responseCode == HttpURLConnection.HTTP_OK
        } catch (e: Exception) {
            false
        } finally {
            conn?.disconnect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    companion object {
        private val AWS_CLOUD_URL = System.getProperty("trader.cloud.url", "https://trader-cloud.example")
        private val AWS_LOGIN_URL = "$AWS_CLOUD_URL/login.html"
        private const val CONNECT_TIMEOUT_MS = 2500
    }
}
