/*
 * Runs the Python engine as a foreground service. Each start command posts the ongoing
 * notification, and a start while isRunning is false launches a worker thread. That worker starts
 * the Python runtime if needed, sets main._corriendo to true and calls main.main(). isRunning and
 * engineThread are static, so they are shared across service instances. onDestroy clears the flag,
 * sets _corriendo to false so the Python loop can end, and interrupts the worker.
 */
package com.belnolor.app

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.chaquo.python.Python
import com.chaquo.python.android.AndroidPlatform

class TraderBotService : Service() {

    private var workerThread: Thread? = null

    override fun onCreate() {
        super.onCreate()
        Log.d("TraderBotService", "Servicio nativo creado.")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationHelper.createNotificationChannel(this)
        val notification = NotificationHelper.buildForegroundNotification(
            this,
            "Motor de IA y Agentes analizando mercados en segundo plano..."
        )
        startForeground(NotificationHelper.NOTIFICATION_ID, notification)

        // isRunning stays true until onDestroy or until the newest engine thread ends, so repeated
        // start commands do not launch a second engine.
        if (!isRunning) {
            isRunning = true
            iniciarMotorPython()
        }

        // The system does not recreate the service after killing it, so only a new start command
        // restarts the engine.
        return START_NOT_STICKY
    }

    private fun iniciarMotorPython() {
        // Captured before engineThread is replaced, so the new worker can join it.
        val previous = engineThread
        workerThread = Thread {
            try {
                // Waits for a destroyed instance's loop, which shares _corriendo.
                previous?.join()
                if (!Python.isStarted()) {
                    Python.start(AndroidPlatform(this))
                }
                val py = Python.getInstance()

                Log.d("TraderBotService", "Inicializando main.py en Python Chaquopy...")

                // Configurar variable global _corriendo = True antes de iniciar
                val main = py.getModule("main")
                // Set before main() runs, because a previous loop may have left it false through
                // onDestroy.
                main.put("_corriendo", true)

                main.callAttr("main")
            } catch (e: Exception) {
                Log.e("TraderBotService", "Motor Python en Android finalizado o detenido: ${e.message}")
            } finally {
                // Reset when the newest engine exits so a later start command can launch it again.
                if (engineThread === Thread.currentThread()) isRunning = false
            }
        }
        // Published before start, so the finally check inside the worker compares against this
        // thread.
        engineThread = workerThread
        workerThread?.start()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false

        // Notificar a Python para que detenga su bucle infinito correctamente
        try {
            if (Python.isStarted()) {
                val py = Python.getInstance()
                val main = py.getModule("main")
                main.put("_corriendo", false)
                Log.d("TraderBotService", "Señal de parada enviada a main.py (_corriendo = false)")
            }
        } catch (e: Exception) {
            Log.w("TraderBotService", "Error notificando parada a Python: ${e.message}")
        }

        // Interrupting also breaks a pending join on an older engine. The resulting exception is
        // logged by the worker's catch block.
        workerThread?.interrupt()
        workerThread = null

        stopForeground(true)
        Log.d("TraderBotService", "Servicio nativo detenido correctamente.")
    }

    companion object {
        /**
         * Volatile because the main thread and the worker threads both read and write these
         * fields.
         */
        @Volatile
        var isRunning = false
            private set

        @Volatile
        private var engineThread: Thread? = null
    }
}
