package com.obralix.ads

import com.google.android.ump.FormError

/**
 * Outcome of AdResult.gatherConsent: the update finished (with or without an error), it timed
 * out, or a consent form was loaded and may be shown with AdResult.showConsentForm.
 */
interface ConsentCallback {
    fun onConsentTimeout()

    fun onConsentGatheringComplete(formError: FormError?)

    fun onConsentFormLoaded(consentForm: AdResult)
}
