// A plain stand-in for the Google Mobile Ads entry point; no registry here serves the ad service.
// There is nothing to initialize, so the listener is called at once.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {

    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) {
        listener()
    }
}
