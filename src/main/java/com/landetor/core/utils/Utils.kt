/*
 * Opens a URL with ACTION_VIEW; if no app can handle it, startActivity throws
 * ActivityNotFoundException.
 */
package com.landetor.core.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class Utils @Inject constructor() {
    fun openLink(activity: Activity, url: String) = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
