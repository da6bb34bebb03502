// A plain stand-in for the Google Mobile Ads request; no registry here serves the ad service.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
