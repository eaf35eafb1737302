// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: initialize does nothing.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}
