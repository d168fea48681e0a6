/*
 * Singleton that reads the boolean revoke_gdpr_settings_btn_required from Remote Config, with an
 * in-app default of true.
 */
package com.landetor.core.firebase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RemoteConfigHelper @Inject constructor() {
    private val remoteConfig = FirebaseRemoteConfig.getInstance().apply {
        setDefaultsAsync(mapOf("revoke_gdpr_settings_btn_required" to true))
    }

    fun isRevokeGdprSettingsBtnRequired() = remoteConfig.getBoolean("revoke_gdpr_settings_btn_required")
}
