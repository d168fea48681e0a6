// Stand-in for Google's UMP consent SDK (not served here): only the members the app calls. The
// status is kept in preferences; offline, requests and form loads fail with a FormError.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

class FormError(val message: String)

class ConsentRequestParameters {
    class Builder {
        /**
         * The underAge argument is ignored here, whereas the real UMP SDK sends the under-age tag
         * with the request.
         */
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

    /**
     * Before any answer this stub reports REQUIRED, whereas the real SDK reports UNKNOWN until an
     * update succeeds.
     */
    val consentStatus get() = UserMessagingPlatform.prefs(context).getInt("status", ConsentStatus.REQUIRED)
    /**
     * Always true here, whereas the real SDK reports whether a form is actually available.
     */
    val isConsentFormAvailable get() = true

    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters,
                                 success: OnConsentInfoUpdateSuccessListener, failure: OnConsentInfoUpdateFailureListener) =
        UserMessagingPlatform.whenOnline(context, { success.onConsentInfoUpdateSuccess() }, failure::onConsentInfoUpdateFailure)
}

class ConsentForm internal constructor() {
    fun interface OnConsentFormDismissedListener { fun onConsentFormDismissed(error: FormError?) }

    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        val answered = { _: Any, _: Int ->
            UserMessagingPlatform.prefs(activity).edit().putInt("status", ConsentInformation.ConsentStatus.OBTAINED).apply()
            listener.onConsentFormDismissed(null)
        }
        AlertDialog.Builder(activity).setCancelable(false)
            .setMessage("Do you consent to personalised ads?")
            .setPositiveButton("Consent", answered).setNegativeButton("Do not consent", answered).show()
    }
}

object UserMessagingPlatform {
    fun interface OnConsentFormLoadSuccessListener { fun onConsentFormLoadSuccess(form: ConsentForm) }
    fun interface OnConsentFormLoadFailureListener { fun onConsentFormLoadFailure(error: FormError) }

    internal fun prefs(context: Context) = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE)

    internal fun whenOnline(context: Context, success: () -> Unit, failure: (FormError) -> Unit) {
        val online = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true
        Handler(Looper.getMainLooper()).post { if (online) success() else failure(FormError("No internet connection")) }
    }

    fun getConsentInformation(context: Context) = ConsentInformation(context.applicationContext)

    fun loadConsentForm(context: Context, success: OnConsentFormLoadSuccessListener, failure: OnConsentFormLoadFailureListener) =
        whenOnline(context, { success.onConsentFormLoadSuccess(ConsentForm()) }, failure::onConsentFormLoadFailure)
}
