/*
 * Stores the show-only-dat switch in private SharedPreferences; reads default to false and writes
 * use apply, which saves asynchronously.
 */
package zennetro.windatopener.utils

import android.content.Context
import android.content.SharedPreferences

class SharedHelper(context: Context) {

    private val sharedName = "windat_shared"
    private val sharedShowOnlyDat = "show_only_dat"

    private val sharedPrefs: SharedPreferences = context.getSharedPreferences(
        sharedName, Context.MODE_PRIVATE
    )

    var showOnlyDat: Boolean
        get() = sharedPrefs.getBoolean(sharedShowOnlyDat, false)
        set(isEnabled) {
            sharedPrefs.edit().putBoolean(sharedShowOnlyDat, isEnabled).apply()
        }
}
