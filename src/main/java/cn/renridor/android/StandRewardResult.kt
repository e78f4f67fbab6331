/*
 * A reward outcome: a Cloud JSON snapshot, or Local.
 */
package cn.renridor.android

import org.json.JSONObject

internal sealed interface StandRewardResult {
    data class Cloud(val snapshot: JSONObject) : StandRewardResult
    data object Local : StandRewardResult
}
