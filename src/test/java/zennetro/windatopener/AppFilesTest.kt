package zennetro.windatopener

import android.content.Context
import android.os.Looper
import androidx.core.content.FileProvider
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The app's context and the root that mails are extracted into, for tests that work on files.
 */
abstract class AppFilesTest {

    protected val context: Context = RuntimeEnvironment.getApplication()
    protected val root = context.getExternalFilesDir(null) ?: context.filesDir

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, while extraction runs on other threads. */
    protected fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    protected fun resource(name: String) = javaClass.classLoader!!.getResourceAsStream(name).readBytes()

    /** A file that reaches the app from outside, kept out of the extraction root. */
    protected fun incoming(name: String, bytes: ByteArray) =
        File(context.filesDir, "in/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    /** FileProvider keeps its roots in a static cache, while each test gets new folders. */
    @After
    fun clearFileProviderCache() {
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let {
            (it.get(null) as MutableMap<*, *>).clear()
        }
    }
}
