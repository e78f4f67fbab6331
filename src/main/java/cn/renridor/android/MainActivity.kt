/*
 * Hosts the Compose content and turns breeding notification intents into an observable record id.
 * Both the launch intent and later intents go through readHatchNotification, which sets
 * hatchNotificationRecord; callers read it and call consumeHatchNotification to clear it.
 */
package cn.renridor.android

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat

class MainActivity : ComponentActivity() {
    /**
     * Compose state, so readers recompose when it changes; null means nothing is pending.
     */
    var hatchNotificationRecord by mutableStateOf<Int?>(null)
        private set

    private fun readHatchNotification(intent: Intent?) {
        if (intent?.getStringExtra("type") !in listOf("breeding_hatch", "breeding_nest_removal")) return
        // Missing, non-numeric or nonpositive ids become null, so "0" or "abc" clears any pending
        // record.
        hatchNotificationRecord = intent?.getStringExtra("record_id")?.toIntOrNull()?.takeIf { it > 0 }
        intent?.removeExtra("record_id")
    }

    fun consumeHatchNotification() { hatchNotificationRecord = null }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        readHatchNotification(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readHatchNotification(intent)
        StandSettingsCache.initialize(applicationContext)
        WeChatAuthBridge.registerApp(this)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT
        setContent {
            RenriDorAndroidApp()
            SplashAdvertisement()
        }
    }
}
