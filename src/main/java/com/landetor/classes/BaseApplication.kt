/*
 * Sets the app-wide night mode from the user's saved theme when the process starts, then plants a
 * debug log tree and starts the AppsFlyer SDK. The companion holds the consent form loaded by the
 * consent screen so that other screens can reach it, and isManageConsentBtnRequired passes the
 * geographic flag through only once such a form is stored.
 */
package com.landetor.classes

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.appsflyer.AppsFlyerLib
import com.landetor.core.usersettings.UserSettings
import com.google.android.ump.ConsentForm
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber

@HiltAndroidApp(Application::class)
class BaseApplication:Hilt_BaseApplication() {
    companion object {
         var consentForm: ConsentForm?=null
        /**
         * Returns false while no form is stored, such as when consent was never loaded. Once a
         * form is stored, the caller's flag decides the result.
         */
        fun isManageConsentBtnRequired(btnRequiredByGeoConsent: Boolean): Boolean {
            consentForm?.let {
                return btnRequiredByGeoConsent
            }?:run {
                return false
            }
        }
    }
    override fun onCreate() {
        super.onCreate()
        // Any theme other than Dark or SystemDefault falls to the else branch and forces day mode.
        when(UserSettings.GetUserActiveTheme(this)){
            UserSettings.SystemThemeType.Dark -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            UserSettings.SystemThemeType.SystemDefault -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
            else -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
        initTimber()
        initFlurry()
        initAppsFlyer()
    }

    private fun initAppsFlyer() {
        val afDevKey = "YOUR_APPSFLYER_DEV_KEY"
        // Init must come before start. The null listener means no conversion callbacks are
        // received.
        AppsFlyerLib.getInstance().init(afDevKey, null, this)
        AppsFlyerLib.getInstance().start(this)
    }

    private fun initTimber() {
        Timber.plant(Timber.DebugTree())
    }

    private fun initFlurry() {
    }


}
