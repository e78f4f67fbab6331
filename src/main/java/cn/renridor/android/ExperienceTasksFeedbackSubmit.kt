/*
 * Submits one task's experience feedback and writes the progress, returned plan and error message
 * into shared Compose state.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class ExperienceTasksFeedbackSubmit(
  private val api: RenriDorApiClient,
  private val headers: CompatibilityHeaders,
  private val task: JSONObject,
  private val body: JSONObject,
  private val busy: MutableState<Boolean>,
  private val plan: MutableState<JSONObject?>,
  private val error: MutableState<String?>,
) {
  internal suspend fun run() {
    busy.value = true
    try {
      // The id comes from optInt, so a task without an id is submitted as 0.
      val result = api.submitExperienceFeedback(headers, task.optInt("id"), body)
      plan.value = result
      error.value = null
    } catch (e: Exception) {
      // On failure the previous plan value is left unchanged.
      error.value = e.message
    }
    finally {
      // Clears busy on success, failure or cancellation alike.
      busy.value = false
    }
  }
}
