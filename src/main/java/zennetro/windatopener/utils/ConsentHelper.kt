/*
 * Runs the UMP consent check and starts the Mobile Ads SDK once consent allows ad requests.
 * requestConsentAndInitAds refreshes the consent info and shows a form when one is required. It
 * tries initMobileAds both right after the update and again after the form closes. An atomic flag
 * lets only the first of these calls initialize the SDK. Callers watch isAdsInitFlow, which turns
 * true after initialization, and canShowAds reads the latest stored consent info.
 */
package zennetro.windatopener.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ConsentHelper {

    companion object {
        private const val LOG_TAG = "tdiv_"
    }

    private var consentInfo: ConsentInformation? = null

    private val isAdsInitialized = AtomicBoolean(false)

    private val _isAdsInitFlow = MutableStateFlow(false)
    val isAdsInitFlow: StateFlow<Boolean> = _isAdsInitFlow

    fun requestConsentAndInitAds(context: Activity) {
        consentInfo = UserMessagingPlatform.getConsentInformation(context)

        consentInfo?.also { info ->
            val params = ConsentRequestParameters.Builder().build()

            info.requestConsentInfoUpdate(context, params, {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(context) { loadAndShowError ->
                    loadAndShowError?.also { err ->
                        Log.w(LOG_TAG, String.format("%s: %s", err.errorCode, err.message))
                    }
                    if (consentInfo?.canRequestAds() == true) {
                        initMobileAds(context)
                    }
                }
                // Checked here as well as in the form callback, so consent given earlier starts
                // ads without waiting for the form.
                if (consentInfo?.canRequestAds() == true) {
                    initMobileAds(context)
                }
            }, { error ->
                Log.w(LOG_TAG, String.format("%s: %s", error.errorCode, error.message))
            })
        }
    }

    private fun initMobileAds(context: Context) {
        // getAndSet returns the previous value, so any later call sees true and returns.
        if (isAdsInitialized.getAndSet(true)) return

        MobileAds.initialize(context)

        ProcessLifecycleOwner.get().lifecycleScope.launch {
            _isAdsInitFlow.emit(true)
        }
    }

    fun canShowAds(): Boolean = consentInfo?.canRequestAds() == true
}
