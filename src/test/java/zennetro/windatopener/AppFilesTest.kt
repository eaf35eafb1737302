package zennetro.windatopener

import android.content.Context
import android.os.Looper
import androidx.core.content.FileProvider
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's context and the root that mails are extracted into, for tests that work on files.
 */
abstract class AppFilesTest {

    protected val context: Context = RuntimeEnvironment.getApplication()
    protected val root = context.getExternalFilesDir(null) ?: context.filesDir

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** FileProvider keeps its roots in a static cache, while each test gets new folders. */
    @After
    fun clearFileProviderCache() {
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let {
            (it.get(null) as MutableMap<*, *>).clear()
        }
    }
}
