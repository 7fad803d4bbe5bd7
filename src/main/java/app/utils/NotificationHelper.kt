/*
 * Creates the notification channel that the VPN service's ongoing notification is posted on. It
 * must be called before a notification is built with CHANNEL_ID, or the system will not show that
 * notification.
 */
package app.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.unblock.proxy.turbo.vpn.master.R

/**
 * The notification channel the VPN service's ongoing notification is posted on.
 */
object NotificationHelper {
    const val CHANNEL_ID = "vpn_status"

    fun createChannel(context: Context) {
        // Low importance shows the notification without sound. Calling this again with the same id
        // does not create a second channel.
        val channel = NotificationChannel(
            CHANNEL_ID, context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW
        )
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }
}
