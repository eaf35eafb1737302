/*
 * Application that clears the shared isFilePickLaunched flag on each process start and holds one
 * shared ConsentHelper.
 */
package zennetro.windatopener

import androidx.multidex.MultiDexApplication

import zennetro.windatopener.utils.ConsentHelper

class AppClass : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        isFilePickLaunched = false
    }

    companion object {
        var isFilePickLaunched = false
        val consentHelper = ConsentHelper()
    }

}
