/*
 * Handles a broadcast carrying a notification id extra and posts a notification under that same id
 * on the "ALARM_RINGTONES_CHANNEL" channel. The id selects the message text, and a tap opens
 * MainActivity with the id and an optional premium category id as extras. For id 65124 it first
 * clears a stored flag and asks NotificationsManager to schedule two more notifications. After
 * posting, ids 65123 to 65126 are logged through AppEventsHelper. Nothing is posted when the id
 * extra is missing or the context is null.
 */
package com.landetor.classes.notifications.receivers

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.landetor.classes.MainActivity
import com.landetor.classes.R
import com.landetor.classes.notifications.NotificationsManager
import com.landetor.core.events.AppEventsHelper
import timber.log.Timber

class NotificationReceiver : BroadcastReceiver() {
    private var TAG = this::class.java.name

    init {
        Timber.tag(TAG)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val notificationsManager = context?.let { NotificationsManager(it) }
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // All of the work below depends on this check, so a broadcast without the id extra does
        // nothing.
        if ((intent != null) and (intent?.hasExtra("NOTIF_BUNDLE_NOTIF_ID") == true)) {
            // The -1 default is only a fallback, because the extra is known to be present here.
            val notifId: Int = intent?.getIntExtra("NOTIF_BUNDLE_NOTIF_ID", -1) ?: -1

            if (notifId == 65124) {
                // The flag is set to false before the two scheduling calls below, and both run
                // only for this id.
                sharedPrefs.edit().putBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", false).apply()

                //Schedule Friday, Saturday
                context?.let { notificationsManager?.scheduleFridayNotif(it) }
                context?.let { notificationsManager?.scheduleSaturdayNotif(it) }
            }

            // Three ids share one text. Any other id, or a null context, gives an empty string,
            // and that notification is still posted with empty text.
            val msg = when (notifId) {
                65123 -> context?.resources?.getString(R.string.notif_text_1) ?: ""
                65124 -> context?.resources?.getString(R.string.notif_text_1) ?: ""
                65125 -> context?.resources?.getString(R.string.notif_text_1) ?: ""
                65126 -> context?.resources?.getString(R.string.premium_category_unlock_notif) ?: ""
                65127 -> context?.resources?.getString(R.string.subscription_update_payemnt_method) ?: ""
                else -> ""
            }

            val notifIntent = Intent(context, MainActivity::class.java)
            notifIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            // The extra's key is the id as text, so id 65126 is stored under the key "65126".
            notifIntent.putExtra(notifId.toString(), notifId)
            val premiumCatId = if (intent?.hasExtra("NOTIF_BUNDLE_PREMIUM_CAT_ID") == true) intent.getStringExtra("NOTIF_BUNDLE_PREMIUM_CAT_ID") else null
            // The premium category id is forwarded only when it is present and non-empty.
            if (!premiumCatId.isNullOrEmpty()) {
                notifIntent.putExtra("NOTIF_BUNDLE_PREMIUM_CAT_ID", premiumCatId)
            }

            // Using notifId as the request code keeps one PendingIntent per id.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one for that id, and
            // FLAG_IMMUTABLE stops other apps from changing it.
            val pendingIntent = PendingIntent.getActivity(
                    context,
                    notifId,
                    notifIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            if (context != null) {
                val notificationBuilder = NotificationCompat.Builder(context, "ALARM_RINGTONES_CHANNEL")
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.small_image)
                        .setColor(ContextCompat.getColor(context, R.color.green))
                        .setContentTitle(context.resources.getString(R.string.app_name))
                        .setContentText(msg)
                        .setContentIntent(pendingIntent)

                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Posting under notifId means a later broadcast with the same id replaces this
                // notification instead of adding another.
                notificationManager.notify(notifId, notificationBuilder.build())


                // Id 65127 is posted but not logged, and the first three ids log the same event
                // name.
                when (notifId) {
                    65123 -> AppEventsHelper.logNotifEvent(context, "re_engage_notif_1_sent")
                    65124 -> AppEventsHelper.logNotifEvent(context, "re_engage_notif_1_sent")
                    65125 -> AppEventsHelper.logNotifEvent(context, "re_engage_notif_1_sent")
                    65126 -> AppEventsHelper.logNotifEvent(context, "unlock_for_free_notif_sent")
                    else -> {
                    }
                }
            }
        }
    }
}
