package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** The device menu's delete: the menu closes, then the device goes to onDelete. */
internal class DeleteClick(
    private val onDelete: (JSONObject) -> Unit,
    private val device: JSONObject,
    private val more: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        more.value = false
        onDelete(device)
    }
}
