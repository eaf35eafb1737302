// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: a request carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build() = AdRequest()
    }
}
