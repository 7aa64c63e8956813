/*
 * Runs the whole app once under Robolectric and prints each stage. It finds the launcher activity
 * from the package's launch intent and waits for it to finish. It then passes the intent the
 * splash started to MainActivity, builds the service from the intent MainActivity started, and
 * reads its foreground notification. Finally it lets the service run five seconds, destroys it and
 * prints the running flag.
 */
package com.belnolor.app

import android.app.Activity
import android.app.Notification
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The start: Robolectric hosts the app as a device would, from its launcher activity on. */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // Sends android.util.Log output to stdout, so the app's logs appear between these
        // printlns.
        ShadowLog.stream = System.out
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        // Unlike the tests, this loop has no limit and waits as long as the splash takes.
        while (!splash.isFinishing) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("Splash: " + splash.findViewById<TextView>(R.id.splash_status).text)

        // Reusing the splash's started intent gives MainActivity the same dashboard_url extra.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        println("Dashboard: " + shadowOf(main.findViewById<WebView>(R.id.dashboard_webview)).lastLoadedUrl)
        val started = shadowOf(main).nextStartedService
        println("Service started: " + started.component!!.className)

        // Flags 0 and startId 1, as for a first start.
        val service = Robolectric.buildService(TraderBotService::class.java, started).create().startCommand(0, 1)
        val extras = shadowOf(service.get()).lastForegroundNotification.extras
        println("Notification: " + extras.getString(Notification.EXTRA_TITLE) + " / " + extras.getString(Notification.EXTRA_TEXT))
        // Gives the engine thread time to run before the service is destroyed.
        Thread.sleep(5000)
        service.destroy()
        println("Engine running: " + TraderBotService.isRunning)
    }
}
