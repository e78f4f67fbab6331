package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** Sets or clears StandWeighing's measurement waiting to be sent, as its pieces set it. */
internal fun setStandMeasurement(measurement: MutableState<JSONObject?>, value: JSONObject?) {
    measurement.value = value
}
