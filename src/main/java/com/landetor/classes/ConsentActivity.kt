/*
 * Gate screen shown before MainActivity. It waits briefly for a connectivity reading, requests
 * Google UMP consent info, loads the consent form, and shows it when consent is required, then
 * opens MainActivity and finishes. A 5-second timeout on a main-thread Handler races the UMP
 * callbacks. Each stage restarts the timer, and if it fires it clears
 * allowResponceFromGPlayRequest, so late callbacks are ignored after the app has already
 * continued. An offline start shows a non-cancelable dialog instead, and regaining the network
 * dismisses it and starts the request.
 */
package com.landetor.classes

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.landetor.common.ui.livedata.ConnectionLiveData
import com.landetor.core.utils.Utils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(AppCompatActivity::class)
class ConsentActivity : Hilt_ConsentActivity(){
    @Inject
    lateinit var utils: Utils
    /**
     * True while UMP callbacks may act. RequestTimedOut sets it to false, and
     * resetAndStartRequestTimeOut sets it back to true.
     */
    private var allowResponceFromGPlayRequest: Boolean = true

    /**
     * 5f * 1000 gives a delay of 5000 ms.
     */
    private val requestTimeOutInSec = 5f
    private val requestHandler: Handler = Handler()
    var requestTimeoutRunnable: Runnable = Runnable {RequestTimedOut()  }

    /**
     * Removes any pending runnable first, so only one timeout is ever queued.
     */
    private fun resetAndStartRequestTimeOut() {
        allowResponceFromGPlayRequest = true
        stopTimeOutHandler()
        requestHandler.postDelayed(requestTimeoutRunnable, (requestTimeOutInSec*1000).toLong())
    }

    private fun stopTimeOutHandler() {
        requestHandler.removeCallbacks(requestTimeoutRunnable)
    }

    var noInternetDialog: AlertDialog? = null
    /**
     * The positive button gets a null listener in the builder and a real one on show, so tapping
     * it opens Wi-Fi settings without dismissing the dialog. Cancel runs cancelAction.
     */
    private fun fireNoInternetDialog(goToWifi: () -> Unit, cancelAction: () -> Unit) {
        noInternetDialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.dialog_no_internet_title)
            .setMessage(R.string.dialog_no_internet_message)
            .setNegativeButton(R.string.dialog_cancel
            ) { dialog: DialogInterface?, which: Int ->
                cancelAction()
            }
            .setPositiveButton(R.string.dialog_no_internet_turn_on, null)
            .setOnCancelListener {
                cancelAction()
            }
            .setCancelable(false)
            .create()

        noInternetDialog?.setOnShowListener {
            // Dialog buttons exist only after the dialog is shown, which is why the button is
            // fetched here.
            val mPositiveBtn: Button = noInternetDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
            mPositiveBtn.setOnClickListener {
                goToWifi()
            }
        }

        // Nulling the reference lets the connectivity observer treat null as "no dialog open".
        noInternetDialog?.setOnDismissListener {
            noInternetDialog = null
        }

        noInternetDialog?.show()
    }

    var userIsOnline: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null readings are ignored. The observer starts a request only when the offline dialog is
        // open and the network is back, because otherwise the delayed launch below handles the
        // start.
        ConnectionLiveData(this).observe(this) { isNetworkAvailable ->
            isNetworkAvailable?.let {
                userIsOnline = it
                if (noInternetDialog!=null&&it) {
                    noInternetDialog?.dismiss()
                    requestConsentInformation()
                }
            }
        }
        setContentView(R.layout.activity_consent)

        lifecycleScope.launch {
            // The 500 ms wait gives the observer a chance to deliver a reading first. Since
            // userIsOnline defaults to true, the request proceeds if no reading arrives.
            delay(500)
            if (userIsOnline) {
                requestConsentInformation()
            } else {
                fireNoInternetDialog({ startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }, { continueToApp() })
            }
        }
    }
    private var consentInformation: ConsentInformation? = null
    var consentInfoRequestedOnce = false

    private fun requestConsentInformation() {
        // Guards against a double request from both the observer and the delayed coroutine.
        if (consentInfoRequestedOnce) {
            return
        }
        consentInfoRequestedOnce = true

        resetAndStartRequestTimeOut()

        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // On success with an available form, the flow goes to checkGDPRStatus. An unavailable form
        // or a failure continues straight to the app.
        consentInformation?.requestConsentInfoUpdate(this, params,
            ConsentInformation.OnConsentInfoUpdateSuccessListener {
                if (consentInformation!!.isConsentFormAvailable) {
                    checkGDPRStatus()
                } else {
                    GdprFormAcceptedOrNotRequired()
                }

            },
            ConsentInformation.OnConsentInfoUpdateFailureListener { requestConsentError ->
                Log.i("test_gdpr", "requestConsentInformation error")
                // Consent gathering failed.
                GdprFormAcceptedOrNotRequired()
            })
    }

    /**
     * Also re-entered after the form is dismissed. It reloads the form and re-reads the status, so
     * a status that is still REQUIRED shows the form again.
     */
    private fun checkGDPRStatus() {
        if (!allowResponceFromGPlayRequest)return

        resetAndStartRequestTimeOut()


        BaseApplication.consentForm = null //clear previous dialog if exist

        UserMessagingPlatform.loadConsentForm(this,
            {
                BaseApplication.consentForm = it //keep dialog reference for possible future use

                // Only REQUIRED shows the form, and every other status continues to the app.
                when (consentInformation!!.consentStatus) {
                    // Consent has been gathered.
                    ConsentInformation.ConsentStatus.OBTAINED -> {
                        GdprFormAcceptedOrNotRequired()
                    }

                    ConsentInformation.ConsentStatus.REQUIRED -> {
                        showGoogleConsentForm()
                    }

                    // Consent status is no longer required.
                    ConsentInformation.ConsentStatus.NOT_REQUIRED -> {
                        GdprFormAcceptedOrNotRequired()
                    }

                    // Consent status is not yet obtained.
                    ConsentInformation.ConsentStatus.UNKNOWN -> {
                        GdprFormAcceptedOrNotRequired()
                    }

                    else -> {
                        GdprFormAcceptedOrNotRequired()
                    }
                }
            }

        ) {
            // Handle the error.

            GdprFormAcceptedOrNotRequired()
        }
    }

    fun GdprFormAcceptedOrNotRequired() {
        // Skips the work once the timeout has already continued, so MainActivity is not started a
        // second time.
        if (!allowResponceFromGPlayRequest)return

        stopTimeOutHandler()

        continueToApp()
    }

    fun continueToApp() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }


    private fun showGoogleConsentForm() {
        if (!allowResponceFromGPlayRequest)return
        // Stops the timer so the user can take as long as needed on the form.
        stopTimeOutHandler()

        BaseApplication.consentForm?.show(this
        ) {
            // After dismissal this restarts the timer and checks the status again.
            checkGDPRStatus()
        }
    }

    private fun RequestTimedOut() {
        // Clearing the flag first makes any later UMP callback return early.
        allowResponceFromGPlayRequest = false
        continueToApp()
    }

    override fun onDestroy() {
        // Removes the pending timeout so it cannot launch MainActivity after this screen is gone.
        stopTimeOutHandler()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
