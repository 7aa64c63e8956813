/*
 * Builds and creates a fresh service for each test in a field initializer, and destroys it after
 * each test. One test checks that a start command posts an ongoing notification on the helper's
 * channel and runs one engine thread, still one after a second start. The other checks that
 * destroy ends that thread and clears both the Kotlin isRunning flag and the Python _corriendo
 * attribute. It also checks that destroy leaves no notifications.
 */
package com.belnolor.app

import android.app.Notification
import android.app.NotificationManager

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.python.core.Py
import org.python.core.imp
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TraderBotServiceTest {

    private val controller = Robolectric.buildService(TraderBotService::class.java).create()
    private val notifications = controller.get().getSystemService(NotificationManager::class.java)

    /** Waits for [count] threads running main.py, which Jython compiles to the class main$py. */
    private fun assertEngines(count: Int) {
        // Counts live threads whose stack contains a frame from that class.
        val engines = { Thread.getAllStackTraces().values.count { stack -> stack.any { it.className == "main\$py" } } }
        // Polls for up to 15 s (300 × 50 ms) and stops sleeping once the count matches; the final
        // assert then reports the real count.
        repeat(300) { if (engines() != count) Thread.sleep(50) }
        assertEquals(count, engines())
    }

    @After
    fun destroyService() {
        controller.destroy()
    }

    @Test
    fun startCommandsRunOneEngineInForeground() {
        controller.startCommand(0, 1)
        assertNotNull(notifications.getNotificationChannel(NotificationHelper.CHANNEL_ID))
        val notification = shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID)
        assertEquals(NotificationHelper.CHANNEL_ID, notification.channelId)
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEngines(1)
        assertTrue(TraderBotService.isRunning)

        // The second start has startId 2, and the 500 ms wait gives a duplicate engine time to
        // appear before counting.
        controller.startCommand(0, 2)
        Thread.sleep(500)
        assertEngines(1)
    }

    @Test
    fun destroyStopsEngineAndRemovesNotification() {
        controller.startCommand(0, 1)
        assertEngines(1)
        controller.destroy()
        assertEngines(0)
        assertFalse(TraderBotService.isRunning)
        // After destroy, the Python module main must hold Python False in _corriendo, not just a
        // falsy value.
        assertEquals(Py.False, imp.load("main").__getattr__("_corriendo"))
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }
}
