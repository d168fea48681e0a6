// Stand-in for Firebase Remote Config (not served here), with only the members the app calls: no
// server is reached, so each key reads its in-app default.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {
    private val defaults = mutableMapOf<String, Any>()

    fun setDefaultsAsync(defaults: Map<String, Any>) = this.defaults.putAll(defaults)

    fun getBoolean(key: String) = defaults[key] == true

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
