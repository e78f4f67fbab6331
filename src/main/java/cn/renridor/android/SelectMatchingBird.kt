package cn.renridor.android

import androidx.compose.runtime.MutableState

import org.json.JSONObject

// Re-resolves the selected bird by id against the current bird list; clears it when no match remains.
fun selectMatchingBird(selectedBird: MutableState<JSONObject?>, state: MutableState<JSONObject>) {
    // Null only when nothing is selected; a missing id reads as 0.
    val birdId = selectedBird.value?.optInt("id")

    selectedBird.value = if (birdId == null) null else state.value.objects("birds").firstOrNull { it.optInt("id") == birdId }
}
