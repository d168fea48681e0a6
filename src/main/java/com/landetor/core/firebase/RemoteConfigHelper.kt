package com.landetor.core.firebase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RemoteConfigHelper @Inject constructor() {
    private val remoteConfig = FirebaseRemoteConfig.getInstance().apply {
        setDefaultsAsync(mapOf(REVOKE_GDPR_SETTINGS_BTN to true))
    }

    fun isRevokeGdprSettingsBtnRequired() = remoteConfig.getBoolean(REVOKE_GDPR_SETTINGS_BTN)

    companion object {
        const val REVOKE_GDPR_SETTINGS_BTN = "revoke_gdpr_settings_btn_required"
    }
}
