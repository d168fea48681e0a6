/*
 * Lets code that Hilt does not inject, such as LanguagesFragment, fetch the app-wide singletons
 * through EntryPoints.get on the application.
 */
package com.landetor.classes.di

import com.landetor.core.firebase.RemoteConfigHelper
import com.landetor.core.usersettings.UserSettings
import com.landetor.core.utils.Utils
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface DynamicModuleDependencies {
    fun userSettings(): UserSettings
    fun utils(): Utils
    fun remoteConfigHelper(): RemoteConfigHelper
}
