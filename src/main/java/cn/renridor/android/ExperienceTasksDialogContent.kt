/*
 * Renders a full-screen, scrollable page of experience-task assignments read from the plan JSON in
 * planState. It also shows a close button, a spinner while busyState is true, and the errorState
 * message with a retry button. All three states come from the caller and are also handed to
 * refreshPlan and submitFeedback, which run in the given scope. This content only reads the
 * states, so it redraws from whatever those calls write. Each assignment becomes an
 * ExperienceFeedbackCard, and submitting one launches submitFeedback with that assignment and the
 * card's body.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

@Composable
internal fun ExperienceTasksDialogContent(
    scope: CoroutineScope,
    planState: MutableState<JSONObject?>,
    api: RenriDorApiClient,
    headers: CompatibilityHeaders,
    onClose: () -> Unit,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>
) {
    // The insets padding comes before verticalScroll, so the system bars stay outside the
    // scrolling area; the 20.dp padding comes after it, so it scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("我的体验任务", style = MaterialTheme.typography.titleLarge)
            TextButton(onClick = onClose) {
                Text("关闭")
            }
        }
        // The spinner is added above the rest, so the error and the cards stay visible while a
        // request runs.
        if (busyState.value) {
            CircularProgressIndicator()
        }
        // 错误提示放在页面内，并附重试按钮。
        errorState.value?.let { error ->
            Text(error, color = MaterialTheme.colorScheme.error)
            // Retry only launches refreshPlan; any change to the message or the busy flag comes
            // from that call.
            TextButton(
                onClick = { scope.launch { refreshPlan(api, headers, planState, busyState, errorState) } }
            ) {
                Text("重试")
            }
        }
        planState.value?.let { rawPlan ->
            val assignments = rawPlan.optJSONArray("assignments") ?: JSONArray()
            if (assignments.length() == 0) {
                Text("暂无附加体验任务")
            } else {
                for (index in 0 until assignments.length()) {
                    // getJSONObject throws JSONException if an element is not an object.
                    val assignment = assignments.getJSONObject(index)
                    // optInt gives 0 when id is missing or not numeric.
                    val assignmentId = assignment.optInt("id")
                    // Keying by id keeps each card's remembered state with its own assignment when
                    // a refreshed plan reorders the list.
                    key(assignmentId) {
                        ExperienceFeedbackCard(
                            assignment = assignment,
                            busy = busyState.value,
                            onSubmit = { body ->
                                scope.launch { submitFeedback(api, headers, assignment, body, planState, busyState, errorState) }
                            }
                        )
                    }
                }
            }
        }
    }
}
