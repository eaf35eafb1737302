// Stand-in for Google's User Messaging Platform SDK, which no reachable registry serves.
package com.google.android.ump

class ConsentRequestParameters private constructor() {

    class Builder {
        fun build() = ConsentRequestParameters()
    }
}
