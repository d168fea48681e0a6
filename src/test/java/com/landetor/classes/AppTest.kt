/*
 * Robolectric tests that drive the real activities through the paused main looper. idle runs the
 * tasks due within the given time. consent builds ConsentActivity and lets 500 ms of looper time
 * pass. clickDialog presses a button of the latest dialog, where button1 is positive and button2
 * negative. startedClass pops the next started activity from the application's queue, so each call
 * sees only a new start, and a null result shows that nothing else was started.
 */
package com.landetor.classes

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.*
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.landetor.classes.notifications.receivers.NotificationReceiver
import com.landetor.classes.ui.fragment.SettingsFragment
import com.landetor.core.usersettings.UserSettings
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mainActivityName = MainActivity::class.java.name

    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun startedClass() = shadowOf(app).nextStartedActivity?.component?.className
    private fun clickDialog(button: Int) = ShadowDialog.getLatestDialog().findViewById<View>(button).performClick().also { idle() }
    private fun consent() = Robolectric.buildActivity(ConsentActivity::class.java).setup().get().also { idle(500) }

    private fun settings() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        // settingsClicked is static and can stay true from an earlier activity, so it is reset
        // first; otherwise the button tap would be ignored.
        SettingsFragment.settingsClicked = false
        it.findViewById<View>(R.id.settingsButton).performClick()
        idle()
    }

    @Test
    fun startAppliesSavedThemeAndPlantsTimber() {
        UserSettings(app).setUserActiveTheme(UserSettings.SystemThemeType.Dark)
        // Application onCreate is run again after the theme is saved, so the asserts can check
        // that start-up applies Dark and plants a Timber tree.
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(Timber.treeCount > 0)
    }

    // The README's start command: prints the screen reached and writes target/screen.png.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun firstRunAsksConsentThenOpensMain() {
        consent()
        clickDialog(android.R.id.button1)
        val main = shadowOf(app).nextStartedActivity
        assertEquals(mainActivityName, main.component?.className)
        // The first answer stored OBTAINED in the consent preferences. This second start therefore
        // goes straight to MainActivity, and the count of shown dialogs stays at one.
        consent()
        assertEquals(mainActivityName, startedClass())
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // MainActivity is built from the intent the first run started and then drawn into a
        // 320×470 bitmap.
        val screen = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        println("Reached screen: " + screen.javaClass.simpleName)
        val bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)
        screen.window.decorView.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun offlineDialogOpensWifiSettingsAndClosesOnceOnline() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // With no active network the consent request fails, which brings up the offline dialog
        // checked below.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        consent()
        val dialog = ShadowDialog.getLatestDialog()
        clickDialog(android.R.id.button1)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertTrue(dialog.isShowing)
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // Each registered callback is told the network is back, as the device would report it. The
        // offline dialog then closes, and the latest dialog is the consent form, a framework
        // AlertDialog.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork) }
        idle()
        assertFalse(dialog.isShowing)
        assertTrue(ShadowDialog.getLatestDialog() is android.app.AlertDialog)
    }

    @Test
    fun offlineCancelContinuesToApp() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        consent()
        clickDialog(android.R.id.button2)
        assertEquals(mainActivityName, startedClass())
    }

    @Test
    fun timeoutContinuesOnceAndIgnoresLateAnswers() {
        val activity = consent()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // The timeout runnable is run directly instead of waiting out its delay.
        activity.requestTimeoutRunnable.run()
        clickDialog(android.R.id.button1)
        assertEquals(mainActivityName, startedClass())
        // The answer given after the timeout must not start MainActivity a second time.
        assertNull(startedClass())
    }

    @Test
    fun settingsRowsWork() {
        consent()
        clickDialog(android.R.id.button1)
        // Discards the MainActivity start from consent, so later checks see only new starts.
        startedClass()
        File(app.cacheDir, "cached").writeBytes(ByteArray(5000))
        val activity = settings()
        fun view(id: Int) = activity.findViewById<View>(id)
        // One alarm: the Friday reminder that MainActivity schedules on creation, since
        // notifications are on by default.
        assertEquals(1, alarms().size)
        assertEquals(View.GONE, view(R.id.settingsButton).visibility)
        assertEquals("1.0", (view(R.id.appVersion) as TextView).text)
        view(R.id.notifSwitch).performClick()
        view(R.id.csDefaultContactPhotoSwitch).performClick()
        assertFalse(UserSettings(app).notifsOn || UserSettings(app).csDefaultContactPhotoOn)
        // Switching notifications off cancels both alarms.
        assertEquals(0, alarms().size)
        // The 5000-byte file written above reads as 5.0 kB. After the confirm dialog clears the
        // cache, the label shows 0 B.
        assertEquals("5.0 kB", (view(R.id.clCacheLabel) as TextView).text)
        view(R.id.clCacheWrap).performClick()
        idle()
        clickDialog(android.R.id.button1)
        assertEquals("0 B", (view(R.id.clCacheLabel) as TextView).text)
        view(R.id.rateWrap).performClick()
        assertEquals(app.getString(R.string.store_link), shadowOf(app).nextStartedActivity.dataString)
        view(R.id.manageConsentWrap).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        clickDialog(android.R.id.button1)
        view(R.id.backButton).performClick()
        view(R.id.manageConsentWrap).performClick()
        idle()
        // Going back to home sets the Home state, which shows the settings button again.
        assertEquals(View.VISIBLE, view(R.id.settingsButton).visibility)
    }

    @Test
    fun themeAndLanguageChoicesApply() {
        // Opens the theme picker. Item 1 is Dark, so night mode becomes MODE_NIGHT_YES.
        settings().findViewById<View>(R.id.themeWrap).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val activity = settings()
        assertEquals("Dark", activity.findViewById<TextView>(R.id.themeChoice).text)
        activity.findViewById<View>(R.id.languageWrap).performClick()
        idle()
        // The language list is the ListView that LanguagesFragment returns inside the nav host.
        // Position 1 is picked, and the next settings screen shows Deutsch.
        val navHost = activity.findViewById<ViewGroup>(R.id.navHost).getChildAt(0) as ViewGroup
        (navHost.getChildAt(0) as ListView).performItemClick(null, 1, 1)
        idle()
        assertEquals("Deutsch", settings().findViewById<TextView>(R.id.languageChoice).text)
    }

    @Test
    fun notificationBroadcasts() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun send(id: Int?) = NotificationReceiver().onReceive(app, Intent().putExtra("NOTIF_BUNDLE_PREMIUM_CAT_ID", "cat")
            .apply { id?.let { putExtra("NOTIF_BUNDLE_NOTIF_ID", it) } })
        // With no id extra, the receiver posts nothing.
        send(null)
        assertEquals(0, notifications.allNotifications.size)
        send(65126)
        val posted = notifications.allNotifications.single()
        assertEquals("Classes", shadowOf(posted).contentTitle)
        assertEquals(app.getString(R.string.premium_category_unlock_notif), shadowOf(posted).contentText)
        val intent = shadowOf(posted.contentIntent).savedIntent
        assertEquals(mainActivityName, intent.component?.className)
        assertEquals(65126, intent.getIntExtra("65126", 0))
        assertEquals("cat", intent.getStringExtra("NOTIF_BUNDLE_PREMIUM_CAT_ID"))
        // With the Friday flag already set, the 65124 broadcast must leave alarms for both 65124
        // and 65125.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FRIDAY_NOTIF_SCHEDULED_PREFS_KEY", true).apply()
        send(65124)
        assertEquals(listOf(65124, 65125), alarms().map { shadowOf(it.operation).savedIntent.getIntExtra("NOTIF_BUNDLE_NOTIF_ID", 0) })
    }
}
