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

/** Sets the weekend alarms that NotificationReceiver turns into notifications, and owns their channel. */
class NotificationsManager(private val context: Context) {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val alarmManager = context.getSystemService(AlarmManager::class.java)

    init {
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel("ALARM_RINGTONES_CHANNEL", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
    }

    fun scheduleFridayNotif(context: Context) {
        if (!prefs.getBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", false) && schedule(context, Calendar.FRIDAY, 65124)) {
            prefs.edit().putBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", true).apply()
        }
    }

    fun scheduleSaturdayNotif(context: Context) {
        schedule(context, Calendar.SATURDAY, 65125)
    }

    fun cancelNotifs() {
        alarmManager.cancel(alarmIntent(context, 65124))
        alarmManager.cancel(alarmIntent(context, 65125))
        prefs.edit().putBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", false).apply()
    }

    private fun alarmIntent(context: Context, notifId: Int) = PendingIntent.getBroadcast(context, notifId,
        Intent(context, NotificationReceiver::class.java).putExtra("NOTIF_BUNDLE_NOTIF_ID", notifId),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    /** Sets the alarm for the next [day] at 18:00, unless the notifications switch is off. */
    private fun schedule(context: Context, day: Int, notifId: Int): Boolean {
        if (!UserSettings(context).notifsOn) return false
        val time = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_WEEK, day)
            set(Calendar.HOUR_OF_DAY, 18)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            if (before(Calendar.getInstance())) add(Calendar.WEEK_OF_YEAR, 1)
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.timeInMillis, alarmIntent(context, notifId))
        return true
    }
}
