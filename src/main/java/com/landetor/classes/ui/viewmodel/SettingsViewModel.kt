/*
 * Backs the settings screen. It reads and writes UserSettings preferences, turns the reminder
 * alarms on or off through NotificationsManager, shows the theme picker and opens the store, share
 * and policy links. initDependencies must run before any other member, because both dependencies
 * are lateinit and throw when read unset.
 */
package com.landetor.classes.ui.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.format.Formatter
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landetor.classes.R
import com.landetor.classes.notifications.NotificationsManager
import com.landetor.core.usersettings.UserSettings
import com.landetor.core.utils.Utils

class SettingsViewModel : ViewModel() {
    private lateinit var userSettings: UserSettings
    private lateinit var utils: Utils
    val userThemeSelection = MutableLiveData<UserSettings.SystemThemeType>()

    fun initDependencies(userSettings: UserSettings, utils: Utils) {
        this.userSettings = userSettings
        this.utils = utils
    }

    fun areNotifsOn() = userSettings.notifsOn

    fun setNotifsOn(on: Boolean) {
        // The preference is written before scheduling because NotificationsManager.schedule reads
        // notifsOn from the same preferences and sets no alarm while it is false. cancelNotifs
        // also clears the Friday flag, so the next switch-on schedules again.
        userSettings.notifsOn = on
        val notificationsManager = NotificationsManager(userSettings.context)
        if (on) {
            notificationsManager.scheduleFridayNotif(userSettings.context)
            notificationsManager.scheduleSaturdayNotif(userSettings.context)
        } else {
            notificationsManager.cancelNotifs()
        }
    }

    fun isDefaultCsContactPhotoOn() = userSettings.csDefaultContactPhotoOn

    fun setCsDefaultContactPhotoOn(on: Boolean) {
        userSettings.csDefaultContactPhotoOn = on
    }

    fun activateThemeSelection(fragment: Fragment) {
        val themes = UserSettings.SystemThemeType.values()
        // Dialog index i picks both themes[i] and modes[i], so R.array.themes must list its labels
        // in the enum order Light, Dark, SystemDefault. Choosing item 1 stores Dark and applies
        // MODE_NIGHT_YES.
        val modes = intArrayOf(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        MaterialAlertDialogBuilder(fragment.requireContext())
            .setTitle(R.string.settings_theme)
            .setSingleChoiceItems(R.array.themes, UserSettings.GetUserActiveTheme(userSettings.context).ordinal) { dialog, which ->
                dialog.dismiss()
                userSettings.setUserActiveTheme(themes[which])
                // postValue delivers on the main thread later, so observers see the choice only
                // after this dialog callback returns.
                userThemeSelection.postValue(themes[which])
                AppCompatDelegate.setDefaultNightMode(modes[which])
            }
            .show()
    }

    /**
     * walk descends into subfolders, so nested files count too. One cached file of 5000 bytes
     * gives "5.0 kB", and an empty cache gives "0 B".
     */
    fun returnCurrentCacheSizeLabel(context: Context): String =
        Formatter.formatShortFileSize(context, context.cacheDir.walk().filter { it.isFile }.sumOf { it.length() })

    fun returnCurrentAppVersion(): String? =
        userSettings.context.run { packageManager.getPackageInfo(packageName, 0).versionName }

    fun rateApp(activity: Activity) = utils.openLink(activity, activity.getString(R.string.store_link))

    fun shareApp(activity: Activity) = activity.startActivity(Intent.createChooser(
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.store_link)), null))

    fun moreApps(activity: Activity) = utils.openLink(activity, activity.getString(R.string.more_apps_link))

    fun privacyPolicy(activity: Activity) = utils.openLink(activity, activity.getString(R.string.privacy_link))

    fun termsOfUse(activity: Activity) = utils.openLink(activity, activity.getString(R.string.terms_link))
}
