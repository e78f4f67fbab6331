package cn.renridor.android

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import java.lang.reflect.Method
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication

/**
 * The application of every Robolectric run (robolectric.properties): after each test it runs what the main looper
 * still holds, before Robolectric drops it. Compose's AndroidUiDispatcher.Main lives as long as the JVM; once a
 * callback it posted is dropped it posts no other, so GlobalSnapshotManager (which runs on it) sends no more snapshot
 * changes, and every later Compose test of the run stops getting idle. A callback it posts after that drain (a call's
 * late answer writes its state on another thread) is dropped all the same: before each test it is posted again.
 */
class LooperDrainingApplication : Application(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {
        val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.get(main)
        synchronized(field("lock")) {
            val callback = field("dispatchCallback")
            if (field("scheduledTrampolineDispatch") == true) (field("handler") as Handler).post(callback as Runnable)
            if (field("scheduledFrameDispatch") == true) main.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
        }
    }

    override fun prepareTest(test: Any) = Unit

    override fun afterTest(method: Method) = shadowOf(Looper.getMainLooper()).idle()
}
