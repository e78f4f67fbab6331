/*
 * Renders the row for leaving firmware testing. Tapping it only sets confirmTesting to true. The
 * row is enabled unless busy is true or the device state has a true _cached flag.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.json.JSONObject

internal class SmartDevicesScreenKtDeviceDetail18_48(
    private val busy: MutableState<Boolean>,
    private val state: MutableState<JSONObject>,
    private val confirmTesting: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        // Skips and keeps the existing row when the change mask and composer say nothing needs
        // redrawing.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(336915193, changed, -1, "cn.renridor.android.DeviceDetail.<anonymous>.<anonymous> (SmartDevicesScreen.kt:2560)")
            // optBoolean yields false when _cached is absent, so a missing flag counts as not
            // cached.
            val enabled = (!busy.value) && (!state.value.optBoolean("_cached"))
            composer.startReplaceGroup(1950524988)
            var onClick = composer.rememberedValue()
            // No inputs are compared, so the handler built on the first composition is reused for
            // as long as this slot exists.
            if (onClick === Composer.Empty) {
                onClick = { confirmTesting.value = true }
                composer.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onClickFunction = onClick as () -> Unit
            composer.endReplaceGroup()
            // Unlike the auto-update row, this one passes enabled and a click handler and no
            // trailing content.
            StandSettingRow(
                "退出固件测试",
                "退出后只接收正式版，不会自动降级。",
                null, enabled, onClickFunction, null,
                composer, 24630, 36)
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
