/*
 * One-off UI requests sent between screens through InterFragmentCommunicationModel.
 */
package com.landetor.common.ui.communication.viewevents

enum class NavigationUserEvents { ClearCacheDialog }
