/*
 * Adapts onManage into a no-argument click callback for one device.
 */
package cn.renridor.android

import org.json.JSONObject

private class ManageClick(
    private val onManage: (JSONObject) -> Unit,
    private val device: JSONObject,
) : () -> Unit {
    override fun invoke() = onManage(device)
}
