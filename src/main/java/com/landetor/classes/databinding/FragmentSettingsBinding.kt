/*
 * Looks up every settings row once at bind time, so the settings screen can wire clicks and text
 * through these properties.
 */
package com.landetor.classes.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.landetor.classes.R
import com.landetor.classes.ui.viewmodel.SettingsViewModel

/** Written by hand as data binding would generate it from fragment_settings.xml (no binding compiler runs under Maven). */
class FragmentSettingsBinding private constructor(val root: View) {
    /**
     * Every lookup runs in the constructor. An id missing from the inflated layout makes bind
     * throw a NullPointerException, because the properties are non-null. A view of another type
     * makes it throw a ClassCastException.
     */
    val backButton: Button = root.findViewById(R.id.backButton)
    val notifSwitch: SwitchCompat = root.findViewById(R.id.notifSwitch)
    val csDefaultContactPhotoSwitch: SwitchCompat = root.findViewById(R.id.csDefaultContactPhotoSwitch)
    val themeWrap: View = root.findViewById(R.id.themeWrap)
    val themeChoice: TextView = root.findViewById(R.id.themeChoice)
    val languageWrap: View = root.findViewById(R.id.languageWrap)
    val languageChoice: TextView = root.findViewById(R.id.languageChoice)
    val clCacheWrap: View = root.findViewById(R.id.clCacheWrap)
    val clCacheLabel: TextView = root.findViewById(R.id.clCacheLabel)
    val rateWrap: View = root.findViewById(R.id.rateWrap)
    val shareWrap: View = root.findViewById(R.id.shareWrap)
    val moreAppsWrap: View = root.findViewById(R.id.moreAppsWrap)
    val privacyWrap: View = root.findViewById(R.id.privacyWrap)
    val termsOfUseWrap: View = root.findViewById(R.id.termsOfUseWrap)
    val manageConsentWrap: View = root.findViewById(R.id.manageConsentWrap)
    val appVersion: TextView = root.findViewById(R.id.appVersion)
    private var viewModel: SettingsViewModel? = null

    fun setViewModel(viewModel: SettingsViewModel?) {
        this.viewModel = viewModel
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentSettingsBinding(view)
    }
}
