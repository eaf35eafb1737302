// Stand-in for Google's User Messaging Platform SDK, which no reachable registry serves.
package com.google.android.ump

class FormError(val errorCode: Int, val message: String)
