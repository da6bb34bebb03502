// A plain stand-in for the Google Mobile Ads banner size; no registry here serves the ad service.
package com.google.android.gms.ads

class AdSize private constructor() {

    companion object {
        @JvmField
        val BANNER = AdSize()
    }
}
