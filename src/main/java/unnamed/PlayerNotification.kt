/*
 * Builds and posts a low-importance player notification whose large icon is the current artwork.
 * SharedRunnable posts it only while the key it captured still equals the notification's
 * artworkKey, so artwork loaded for an earlier key is never shown.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler

object LogConfig {
    var enabled = false
}

class PlayerHandle(var ready: Boolean = false) {
    fun isReady() = ready
}

class PlayerNotification(val context: Context, val player: PlayerHandle, val handler: Handler) {
    var artworkKey: String? = null
    var artwork: Bitmap? = null

    /** Posts the player's notification, with [artwork] as its large icon. */
    fun show() {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Creating a channel whose id already exists does not add a second one, so show can run
        // many times.
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "Player", NotificationManager.IMPORTANCE_LOW))
        val notification = Notification.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setLargeIcon(artwork)
            .build()
        // The fixed ID makes each post replace the previous notification.
        manager.notify(ID, notification)
    }

    companion object {
        const val CHANNEL = "player"
        const val ID = 1
    }
}

/** Kind 10: shows notification [first] while [second] is still its artwork key; stale artwork shows nothing. */
class SharedRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        val notification = first as PlayerNotification
        if (second == notification.artworkKey) notification.show()
    }
}
