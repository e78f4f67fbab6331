package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** StandWeighing's measurement waiting to be sent (kept for a retry with its request key), as its pieces read it. */
internal fun standMeasurement(measurement: MutableState<JSONObject?>): JSONObject? = measurement.value
