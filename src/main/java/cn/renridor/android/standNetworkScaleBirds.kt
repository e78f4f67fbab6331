package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** StandNetworkScale's birds, as its pieces read it. */
internal fun standNetworkScaleBirds(birds: MutableState<List<JSONObject>>): List<JSONObject> = birds.value
