/*
 * Keeps user choices in the default SharedPreferences. Every instance, including ones built
 * directly from a Context, therefore shares the same values. The companion serves callers that
 * have no injected instance.
 */
package com.landetor.core.usersettings

import android.content.Context
import android.content.res.Configuration
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserSettings @Inject constructor(@ApplicationContext val context: Context) {
    enum class SystemThemeType { Light, Dark, SystemDefault }

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Notifications and the default contact photo both count as on until first set.
     */
    var notifsOn: Boolean
        get() = prefs.getBoolean("NOTIFS_ON", true)
        set(value) = prefs.edit().putBoolean("NOTIFS_ON", value).apply()

    var csDefaultContactPhotoOn: Boolean
        get() = prefs.getBoolean("CS_DEFAULT_CONTACT_PHOTO_ON", true)
        set(value) = prefs.edit().putBoolean("CS_DEFAULT_CONTACT_PHOTO_ON", value).apply()

    /**
     * Null means no language was chosen, and localized then returns the context unchanged.
     */
    var language: String?
        get() = prefs.getString("LANGUAGE", null)
        set(value) = prefs.edit().putString("LANGUAGE", value).apply()

    /**
     * Stores the enum name, so renaming a constant would make valueOf in GetUserActiveTheme throw
     * IllegalArgumentException for names already saved.
     */
    fun setUserActiveTheme(theme: SystemThemeType) = prefs.edit().putString("THEME", theme.name).apply()

    /**
     * Returns true only if every top-level entry was deleted. all stops at the first failure and
     * leaves the later entries in place. An empty or unreadable cache directory gives true.
     */
    fun clearCache(): Boolean = context.cacheDir.listFiles().orEmpty().all { it.deleteRecursively() }

    companion object {
        val clearCacheRefresher = MutableLiveData<Boolean>()

        fun GetUserActiveTheme(context: Context): SystemThemeType =
            PreferenceManager.getDefaultSharedPreferences(context).getString("THEME", null)
                ?.let { SystemThemeType.valueOf(it) } ?: SystemThemeType.Light

        fun localized(context: Context): Context {
            val language = UserSettings(context).language ?: return context
            val config = Configuration(context.resources.configuration)
            config.setLocale(Locale(language))
            return context.createConfigurationContext(config)
        }
    }
}
