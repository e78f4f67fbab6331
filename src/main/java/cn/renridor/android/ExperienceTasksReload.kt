/*
 * Keeps the client, headers and state holders so a coroutine can rerun the dialog's task load.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class ExperienceTasksReload(
  private val api: RenriDorApiClient,
  private val headers: CompatibilityHeaders,
  private val busy: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val plan: MutableState<JSONObject?>,
) {
  internal suspend fun run() {
    // Suspends until the shared dialog load finishes.
    experienceTasksDialogLoad(api, headers, busy, error, plan)
  }
}
