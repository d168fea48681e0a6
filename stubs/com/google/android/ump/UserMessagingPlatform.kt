// Stand-in for Google's UMP consent SDK (not served here), with only the members the app calls.
// It keeps the consent status in the app's preferences and answers on the main thread; offline,
// requests and form loads fail with a FormError.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = this
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor(private val context: Context) {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener { fun onConsentInfoUpdateSuccess() }
    fun interface OnConsentInfoUpdateFailureListener { fun onConsentInfoUpdateFailure(error: FormError) }

    val consentStatus get() = UserMessagingPlatform.prefs(context).getInt("status", ConsentStatus.REQUIRED)
    val isConsentFormAvailable get() = true

    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters,
                                 success: OnConsentInfoUpdateSuccessListener, failure: OnConsentInfoUpdateFailureListener) =
        UserMessagingPlatform.whenOnline(context, { success.onConsentInfoUpdateSuccess() }, failure::onConsentInfoUpdateFailure)
}

class ConsentForm internal constructor() {
    fun interface OnConsentFormDismissedListener { fun onConsentFormDismissed(error: FormError?) }

    /** A plain dialog; either answer counts as the user's answer and stores OBTAINED. */
    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        val answered = { _: Any, _: Int ->
            UserMessagingPlatform.prefs(activity).edit().putInt("status", ConsentInformation.ConsentStatus.OBTAINED).apply()
            listener.onConsentFormDismissed(null)
        }
        AlertDialog.Builder(activity).setCancelable(false)
            .setMessage("We and our partners use data to show personalised ads. Do you consent?")
            .setPositiveButton("Consent", answered).setNegativeButton("Do not consent", answered).show()
    }
}

object UserMessagingPlatform {
    fun interface OnConsentFormLoadSuccessListener { fun onConsentFormLoadSuccess(form: ConsentForm) }
    fun interface OnConsentFormLoadFailureListener { fun onConsentFormLoadFailure(error: FormError) }

    internal fun prefs(context: Context) = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE)

    internal fun whenOnline(context: Context, success: () -> Unit, failure: (FormError) -> Unit) {
        val online = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true
        Handler(Looper.getMainLooper()).post { if (online) success() else failure(FormError(2, "No internet connection")) }
    }

    @JvmStatic
    fun getConsentInformation(context: Context) = ConsentInformation(context.applicationContext)

    @JvmStatic
    fun loadConsentForm(context: Context, success: OnConsentFormLoadSuccessListener, failure: OnConsentFormLoadFailureListener) =
        whenOnline(context, { success.onConsentFormLoadSuccess(ConsentForm()) }, failure::onConsentFormLoadFailure)
}
