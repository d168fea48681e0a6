/*
 * Schedules one-shot alarms that broadcast to NotificationReceiver with the notification id as an
 * extra. The same id is the PendingIntent request code, so cancelNotifs can rebuild matching
 * intents. A preference flag keeps the Friday alarm from being set again on every call.
 */
package com.landetor.classes.notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import com.landetor.classes.R
import com.landetor.classes.notifications.receivers.NotificationReceiver
import com.landetor.core.usersettings.UserSettings
import java.util.Calendar
import java.util.Calendar.*

class NotificationsManager(private val context: Context) {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val alarmManager = context.getSystemService(AlarmManager::class.java)

    init {
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel("ALARM_RINGTONES_CHANNEL", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
    }

    fun scheduleFridayNotif(context: Context) {
        // The flag is tested first, so schedule is skipped once the flag is set. The flag is
        // stored only when schedule returns true. With notifications off it stays false, and a
        // later call tries again.
        if (!prefs.getBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", false) && schedule(FRIDAY, 65124)) {
            prefs.edit().putBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", true).apply()
        }
    }

    fun scheduleSaturdayNotif(context: Context) {
        schedule(SATURDAY, 65125)
    }

    fun cancelNotifs() {
        alarmManager.cancel(alarmIntent(65124))
        alarmManager.cancel(alarmIntent(65125))
        prefs.edit().putBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", false).apply()
    }

    private fun alarmIntent(notifId: Int) = PendingIntent.getBroadcast(context, notifId,
        Intent(context, NotificationReceiver::class.java).putExtra("NOTIF_BUNDLE_NOTIF_ID", notifId),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    /** The next [day] at 18:00, while the notifications switch is on. */
    private fun schedule(day: Int, notifId: Int): Boolean {
        if (!UserSettings(context).notifsOn) return false
        // Example: on Saturday at 20:00, setting FRIDAY moves to Friday 18:00 of the current week,
        // which is already past, so one week is added. On Wednesday at 10:00 the same Friday is
        // kept.
        val time = Calendar.getInstance().apply {
            set(DAY_OF_WEEK, day)
            set(HOUR_OF_DAY, 18)
            set(MINUTE, 0)
            set(SECOND, 0)
            if (before(getInstance())) add(WEEK_OF_YEAR, 1)
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.timeInMillis, alarmIntent(notifId))
        return true
    }
}
