package cn.renridor.android

import android.app.Application
import android.os.Looper
import java.lang.reflect.Method
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication

/**
 * The application of every Robolectric run (robolectric.properties): after each test it runs what the main looper
 * still holds, before Robolectric drops it. Compose's AndroidUiDispatcher.Main lives as long as the JVM; once a
 * callback it posted is dropped it posts no other, so GlobalSnapshotManager (which runs on it) sends no more snapshot
 * changes, and every later Compose test of the run stops getting idle.
 */
class LooperDrainingApplication : Application(), TestLifecycleApplication {
    override fun beforeTest(method: Method) = Unit

    override fun prepareTest(test: Any) = Unit

    override fun afterTest(method: Method) = shadowOf(Looper.getMainLooper()).idle()
}
