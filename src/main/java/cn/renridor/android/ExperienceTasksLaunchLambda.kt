/*
 * Captures a scope, client, headers, task and state holders as a one-argument function, so a
 * JSONObject callback can start the task launch.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class ExperienceTasksLaunchLambda(
  private val scope: CoroutineScope,
  private val client: RenriDorApiClient,
  private val headers: CompatibilityHeaders,
  private val task: JSONObject,
  private val busy: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val plan: MutableState<JSONObject?>,
) : (JSONObject) -> Any? {
  /**
   * The callback's argument is passed last, after every captured value.
   */
  override fun invoke(p1: JSONObject): Any? = ExperienceTasksClick.launchTask(scope, client, headers, task, busy, error, plan, p1)
}
