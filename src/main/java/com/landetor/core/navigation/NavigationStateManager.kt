/*
 * Process-wide state with no initial value, so observers receive nothing until it is first set.
 */
package com.landetor.core.navigation

import androidx.lifecycle.MutableLiveData

enum class NavigationState { Home, BackButtonNoSettings }

object NavigationStateManager {
    val navigationState = MutableLiveData<NavigationState>()
}
