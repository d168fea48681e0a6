/*
 * Wires the settings screen's rows to SettingsViewModel actions, to navigation and to the UMP
 * consent form. Dependencies come from a Hilt entry point in onInitDependencyInjection.
 * onInitDataBinding then passes them to the view model, so that order is required before any
 * view-model or remote-config call. onViewCreated sets the first switch states and labels and
 * observes the theme selection and cache-clearing LiveData. The consent form is kept in
 * BaseApplication, and the manage-consent row is shown or hidden again after each change to it.
 */
package com.landetor.classes.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.landetor.classes.BaseApplication
import com.landetor.classes.R
import com.landetor.classes.databinding.FragmentSettingsBinding
import com.landetor.classes.di.DynamicModuleDependencies
import com.landetor.classes.ui.viewmodel.SettingsViewModel
import com.landetor.common.ui.base.BaseFragment
import com.landetor.common.ui.communication.viewevents.NavigationUserEvents
import com.landetor.common.ui.communication.viewmodels.InterFragmentCommunicationModel
import com.landetor.common.ui.extensions.observe
import com.landetor.core.firebase.RemoteConfigHelper
import com.landetor.core.navigation.NavigationState
import com.landetor.core.navigation.NavigationStateManager
import com.landetor.core.usersettings.UserSettings
import com.landetor.core.utils.Utils
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import dagger.hilt.EntryPoints
import timber.log.Timber

class SettingsFragment : BaseFragment<FragmentSettingsBinding, SettingsViewModel>(R.layout.fragment_settings) {


    private val TAG = this::class.java.name
    init {
        Timber.v(TAG)
    }
    /**
     * These fields are set only in onInitDependencyInjection, and reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var utils: Utils
    lateinit var userSettings: UserSettings
    lateinit var remoteConfigHelper: RemoteConfigHelper
    override fun onInitDependencyInjection() {
        // The dependencies are resolved from the application's component, so the fragment must
        // already be attached to an activity.
        val dynamicEntryPoint = EntryPoints.get(
                requireActivity().application,
                DynamicModuleDependencies::class.java
        )
        userSettings = dynamicEntryPoint.userSettings()
        utils = dynamicEntryPoint.utils()
        remoteConfigHelper = dynamicEntryPoint.remoteConfigHelper()
    }


    override fun onInitDataBinding() {
        // The view model is scoped to this fragment, and initDependencies must run before any of
        // the bindings below call into it.
        viewModel = viewModels<SettingsViewModel>().value
        viewModel.initDependencies(userSettings, utils)

        viewBinding.apply {
            setViewModel(this@SettingsFragment.viewModel)
            manageConsentWrap.setOnClickListener {
                tryToInvokeGdprFormAgain()
            }
        }
        setManageConsentBtnVisibility()
    }

    /**
     * This model is shared with other fragments of the same activity and carries the request for
     * the clear-cache dialog.
     */
    private val communicationModel: InterFragmentCommunicationModel by activityViewModels()

    private fun tryToInvokeGdprFormAgain() {
        // The stored form is dropped and the row's visibility recomputed before a new form is
        // loaded.
        BaseApplication.consentForm = null
        setManageConsentBtnVisibility()
        UserMessagingPlatform.loadConsentForm(
                requireContext().applicationContext,
                { consentForm: ConsentForm ->
                    BaseApplication.consentForm = consentForm
                    // The callback can arrive after the fragment is detached. The form is then
                    // still stored but is shown only while the fragment is added.
                    if (!isAdded) return@loadConsentForm

                    BaseApplication.consentForm?.show(requireCompatActivity()) {
                        setManageConsentBtnVisibility()
                    }
                },
                { _: FormError? ->
                    setManageConsentBtnVisibility()
                }
        )

    }

    private fun setManageConsentBtnVisibility() {
        // BaseApplication decides from the remote config value: true gives VISIBLE and false gives
        // GONE.
        viewBinding.manageConsentWrap.visibility = if (BaseApplication.isManageConsentBtnRequired(remoteConfigHelper.isRevokeGdprSettingsBtnRequired())) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        NavigationStateManager.navigationState.postValue(NavigationState.BackButtonNoSettings)

        // Posting before the observer below is registered is fine, because LiveData delivers its
        // latest value once that observer becomes active.
        viewModel.userThemeSelection.postValue(UserSettings.GetUserActiveTheme(requireContext()))



        viewBinding.backButton.setOnClickListener {
            findNavController().popBackStack()
        }

        viewBinding.notifSwitch.isChecked = viewModel.areNotifsOn()
        // The switch is reset from the stored value after saving, so it reverts if the value was
        // not stored. Setting the same state again does not fire this listener.
        viewBinding.notifSwitch.setOnCheckedChangeListener() { _, isChecked ->
            viewModel.setNotifsOn(isChecked)
            viewBinding.notifSwitch.isChecked = viewModel.areNotifsOn()
        }


        viewBinding.csDefaultContactPhotoSwitch.isChecked = viewModel.isDefaultCsContactPhotoOn()
        // This switch uses the same write-then-reread pattern as the notification switch.
        viewBinding.csDefaultContactPhotoSwitch.setOnCheckedChangeListener() { _, isChecked ->
            viewModel.setCsDefaultContactPhotoOn(isChecked)
            viewBinding.csDefaultContactPhotoSwitch.isChecked = viewModel.isDefaultCsContactPhotoOn()
        }


        // The cache label is recomputed only when true is emitted.
        observe(UserSettings.clearCacheRefresher) { cleared ->
            refreshClearCacheLabel(cleared)
        }
        viewModel.userThemeSelection.observe(viewLifecycleOwner) {
            // Any value other than Light or Dark, including null, shows the default label.
            when (it) {
                UserSettings.SystemThemeType.Light -> viewBinding.themeChoice.text = resources.getString(R.string.dialog_theme_light)
                UserSettings.SystemThemeType.Dark -> viewBinding.themeChoice.text = resources.getString(R.string.dialog_theme_dark)
                else -> viewBinding.themeChoice.text = resources.getString(R.string.dialog_theme_default)
            }
        }
        viewBinding.themeWrap.setOnClickListener {
            viewModel.activateThemeSelection(this)
        }
        viewBinding.languageWrap.setOnClickListener {
            openLanguageFragment()
        }
        // This label is a fixed string and is not read from a stored setting.
        viewBinding.languageChoice.text = resources.getString(R.string.settings_language_current_choise)


        // This is the cache size when the view is created, and it is updated only through
        // clearCacheRefresher.
        viewBinding.clCacheLabel.text = viewModel.returnCurrentCacheSizeLabel(requireContext())
        viewBinding.clCacheWrap.setOnClickListener {
            // No cache is cleared here: the dialog request is posted to the shared model for
            // another component to handle.
            communicationModel.moduleNavigation.postValue(NavigationUserEvents.ClearCacheDialog)
        }

        viewBinding.appVersion.text = viewModel.returnCurrentAppVersion()

        viewBinding.rateWrap.setOnClickListener { viewModel.rateApp(requireCompatActivity()) }

        viewBinding.shareWrap.setOnClickListener { viewModel.shareApp(requireCompatActivity()) }

        viewBinding.moreAppsWrap.setOnClickListener { viewModel.moreApps(requireCompatActivity()) }

        viewBinding.privacyWrap.setOnClickListener { viewModel.privacyPolicy(requireCompatActivity()) }

        viewBinding.termsOfUseWrap.setOnClickListener { viewModel.termsOfUse(requireCompatActivity()) }
    }

    private fun openLanguageFragment() {
        findNavController().navigate(R.id.action_settingsFragment_to_languagesFragment)
    }


    internal fun refreshClearCacheLabel(cleared: Boolean) {
        if (cleared) {
            viewBinding.clCacheLabel.text = viewModel.returnCurrentCacheSizeLabel(requireContext())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag lives in the companion object, so one value is shared by every instance, and it
        // is reset only when the fragment itself is destroyed.
        settingsClicked = false
    }

    companion object {
        var settingsClicked = false
    }
}
