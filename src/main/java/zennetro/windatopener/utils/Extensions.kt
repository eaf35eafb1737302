/*
 * Helpers for activities: an inset handler for Android 15 and later, and a logging hook.
 */
package zennetro.windatopener.utils

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

fun Activity.applyA15Insets() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        val rootView: View = window.decorView.findViewById(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            log(insets.top)
            // Pads the content by the top and bottom system bar sizes so it clears the bars;
            // returning windowInsets unconsumed leaves them for child views.
            rootView.setPadding(0, insets.top, 0, insets.bottom)
            WindowCompat.getInsetsController(window, rootView).isAppearanceLightStatusBars = true
            windowInsets
        }
    }
}

// No-op logging hook
fun log(data: Any?) {}
