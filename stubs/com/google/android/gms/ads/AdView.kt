// A plain stand-in for the Google Mobile Ads banner view; no registry here serves the ad service.
// It inflates from layouts, holds its size and unit id, and loads nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var adSize: AdSize? = null
    var adUnitId: String? = null

    fun loadAd(adRequest: AdRequest) {
    }
}
