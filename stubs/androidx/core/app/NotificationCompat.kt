// Stand-in for androidx.core's NotificationCompat, whose resources Debian's aapt can't link:
// the platform Notification.Builder on the channel.
package androidx.core.app

import android.app.Notification
import android.content.Context

object NotificationCompat {
    const val PRIORITY_LOW = Notification.PRIORITY_LOW

    class Builder(context: Context, channelId: String) : Notification.Builder(context, channelId)
}
