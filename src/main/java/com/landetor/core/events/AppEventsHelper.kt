/*
 * Logs an event with the given name and no values through the AppsFlyer SDK instance.
 */
package com.landetor.core.events

import android.content.Context
import com.appsflyer.AppsFlyerLib

object AppEventsHelper {
    fun logNotifEvent(context: Context, name: String) = AppsFlyerLib.getInstance().logEvent(context, name, null)
}
