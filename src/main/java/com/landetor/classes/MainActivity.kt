/*
 * Hosts the navigation graph and a settings button whose visibility follows the process-wide
 * NavigationStateManager state: reaching the home destination sets Home, and any state other than
 * BackButtonNoSettings shows the button. It also watches the activity-scoped
 * InterFragmentCommunicationModel for a ClearCacheDialog request, asks the user to confirm, and
 * posts the cache-clearing result to UserSettings.clearCacheRefresher.
 */
package com.landetor.classes

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landetor.classes.notifications.NotificationsManager
import com.landetor.classes.ui.fragment.SettingsFragment
import com.landetor.common.ui.communication.viewevents.NavigationUserEvents
import com.landetor.common.ui.communication.viewmodels.InterFragmentCommunicationModel
import com.landetor.core.navigation.NavigationState
import com.landetor.core.navigation.NavigationStateManager
import com.landetor.core.usersettings.UserSettings
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var userSettings: UserSettings
    private val communicationModel: InterFragmentCommunicationModel by viewModels()

    /**
     * attachBaseContext runs before onCreate, so the injected userSettings field cannot be used
     * yet and the locale comes from the companion helper instead; with no saved language the
     * context is passed through unchanged.
     */
    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(UserSettings.localized(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navController = (supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.home) NavigationStateManager.navigationState.value = NavigationState.Home
        }
        val settingsButton = findViewById<View>(R.id.settingsButton)
        settingsButton.setOnClickListener {
            // SettingsFragment.settingsClicked is static and outlives this activity. While it is
            // true, taps are ignored, so quick repeated taps navigate to settings only once.
            if (!SettingsFragment.settingsClicked) {
                SettingsFragment.settingsClicked = true
                navController.navigate(R.id.settingsFragment)
            }
        }
        NavigationStateManager.navigationState.observe(this) {
            settingsButton.isVisible = it != NavigationState.BackButtonNoSettings
        }
        communicationModel.moduleNavigation.observe(this) {
            if (it == NavigationUserEvents.ClearCacheDialog) {
                // Clearing the value consumes the event. LiveData hands its last value to each new
                // observer, so without this the dialog would reopen after the activity is
                // recreated.
                communicationModel.moduleNavigation.value = null
                MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.settings_clear_cache_question)
                    .setPositiveButton(R.string.dialog_yes) { _, _ -> UserSettings.clearCacheRefresher.postValue(userSettings.clearCache()) }
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show()
            }
        }
        // Runs on every creation, but the Friday alarm is set only while its preference flag is
        // false, so repeated launches do not reschedule it.
        NotificationsManager(this).scheduleFridayNotif(this)
    }
}
