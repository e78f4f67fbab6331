/*
 * Shows a full-screen dialog that loads the signed-in user's experience plan and lists its tasks
 * as cards where feedback can be submitted or resubmitted. The dialog holds the state all cards
 * share: the loaded plan, one busy flag and an error message. load() fills the plan and runs again
 * after every successful submission, so each card shows the status the server now reports. Each
 * card keeps its own editable fields, seeded from the task's earlier submission, and checks which
 * fields are required. It passes a JSON payload up through onSubmit, and the dialog posts it with
 * the task id. Tasks whose kind is "version_test" add version, environment and result fields.
 */
package cn.renridor.android

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Refresh and every card share one busy flag, so while any fetch or submission is in flight, the
 * refresh button and all submit buttons are disabled.
 */
@Composable
fun ExperienceTasksDialog(api: RenriDorApiClient, user: AppUser, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Headers are built once per user id and reused for both the fetch and every submission.
    val headers = remember(user.id) { CompatibilityHeaders.from(user) }
    // Keyed to user.id so that switching users discards the old plan; null means nothing is loaded
    // yet or the account has no plan.
    val plan = remember(user.id) { mutableStateOf<JSONObject?>(null) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val expanded = remember { mutableStateOf(false) }

    // On an exception the plan is not reassigned, so a previously loaded plan stays on screen with
    // the error above it; finally clears busy on both paths.
    suspend fun load() {
        busy.value = true
        error.value = null
        try {
            val result = api.fetchMyExperience(headers)
            plan.value = result.optJSONObject("experience")
            // A response without an "experience" object leaves plan null and shows a message
            // telling the user to contact an administrator.
            if (plan.value == null) error.value = "当前账号没有关联体验计划，请联系管理员。"
        } catch (e: Exception) {
            error.value = e.message
        } finally {
            busy.value = false
        }
    }

    // Runs once on first composition and again whenever the user id changes.
    LaunchedEffect(user.id) { load() }

    // Turning off the platform default width lets the Surface's fillMaxSize cover the whole
    // window.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier.fillMaxSize().padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("我的体验任务", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                    Button(onClick = { scope.launch { load() } }, enabled = !busy.value) { Text("刷新") }
                    TextButton(onClick = onClose) { Text("关闭") }
                }
                if (error.value != null) Text(error.value.orEmpty(), color = MaterialTheme.colorScheme.error)
                // The spinner appears only for the first load; a refresh with a plan already shown
                // keeps the old card visible instead.
                if (busy.value && plan.value == null) {
                    Row(modifier = Modifier.fillMaxWidth().padding(24.dp), horizontalArrangement = Arrangement.Center) {
                        CircularProgressIndicator()
                    }
                }

                val experience = plan.value
                if (experience != null) {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(experience.optString("title"), style = MaterialTheme.typography.titleLarge)
                            Text(experience.optString("description").ifBlank { "当前计划没有额外说明。" })
                            Badge("体验成员")
                        }
                    }
                }

                // A missing tasks array becomes an empty one, so items(0) renders no rows.
                val tasks = experience?.optJSONArray("tasks") ?: JSONArray()
                LazyColumn(modifier = Modifier.weight(1f, fill = true), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The empty-list message needs a loaded plan with zero tasks; when there is no
                    // plan, the list stays blank and only the error shows.
                    if (experience != null && tasks.length() == 0) {
                        item { Text("当前计划已经审核通过，感谢参与体验。") }
                    }
                    items(tasks.length()) { index ->
                        val task = tasks.optJSONObject(index) ?: return@items
                        ExperienceFeedbackCard(
                            task = task,
                            busy = busy.value,
                            onSubmit = { payload ->
                                scope.launch {
                                    // If the call succeeds, load() sets busy again and clears it
                                    // in its finally block; if the call fails, load() is skipped,
                                    // so busy must be reset here.
                                    busy.value = true
                                    error.value = null
                                    try {
                                        api.submitExperienceFeedback(
                                            headers,
                                            task.optInt("id"),
                                            payload,
                                        )
                                        // Reloading brings the server's new status, stored
                                        // submission and can_submit flag into every card.
                                        load()
                                    } catch (e: Exception) {
                                        error.value = e.message
                                        busy.value = false
                                    }
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ExperienceFeedbackCard(task: JSONObject, busy: Boolean, onSubmit: (JSONObject) -> Unit) {
    // Marks software version tests, which need the extra version, environment and result inputs.
    val software = task.optString("kind") == "version_test"
    // An absent submission becomes an empty object, so each optString below returns "" and the
    // fields start blank.
    val submission = task.optJSONObject("submission") ?: JSONObject()
    val context = LocalContext.current
    // remember has no key, so these values are read from the submission only when this card first
    // enters composition.
    val feedback = remember { mutableStateOf(submission.optString("feedback")) }
    val url = remember { mutableStateOf(submission.optString("url")) }
    val actualVersion = remember { mutableStateOf(submission.optString("actual_version")) }
    val environment = remember { mutableStateOf(submission.optString("environment")) }
    val result = remember { mutableStateOf(submission.optString("result")) }

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(task.optString("title"), style = MaterialTheme.typography.titleMedium)
            // Known status codes map to labels; any other code is shown raw, and a missing status
            // shows an empty line.
            Text(
                mapOf(
                    "pending" to "待提交",
                    "submitted" to "待审核",
                    "rejected" to "退回补交",
                    "approved" to "审核通过",
                    "cancelled" to "已取消",
                )[task.optString("status")] ?: task.optString("status"),
            )
            Text(task.optString("requirement"))
            Text("截止日期：${task.optString("due_date")}")
            if (task.optBoolean("overdue")) Text("已逾期，可补交")
            if (software) {
                Text(
                    "测试平台：${
                        mapOf(
                            "ios" to "iOS",
                            "android" to "Android",
                            "miniprogram" to "小程序",
                            "web" to "Web",
                            "firmware" to "设备固件",
                        )[task.optString("platform")] ?: task.optString("platform")
                    } · 目标版本：${task.optString("target_version")}"
                )
            }
            // The link button appears only for values that start with an http or https scheme;
            // empty or other values hide it.
            val accessUrl = task.optString("access_url")
            if (accessUrl.startsWith("https://") || accessUrl.startsWith("http://")) {
                TextButton(onClick = {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(accessUrl)),
                    )
                }) { Text("打开体验链接") }
            }
            // Shows the feedback the server stored, not the text currently being edited.
            if (submission.optString("feedback").isNotBlank()) Text("已提交反馈：${submission.optString("feedback")}")
            if (task.optString("review_note").isNotBlank()) Text("审核意见：${task.optString("review_note")}")
            // When can_submit is false or missing, the card is read-only.
            if (task.optBoolean("can_submit")) {
                if (software) {
                    OutlinedTextField(
                        value = actualVersion.value,
                        onValueChange = { if (it.length <= 80) actualVersion.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("实际测试版本") },
                        minLines = 1,
                    )
                    OutlinedTextField(
                        value = environment.value,
                        onValueChange = { if (it.length <= 500) environment.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("测试设备与系统环境") },
                    )
                    // The chosen key is stored in result; it stays "" until an option is tapped,
                    // unless a prior submission supplied one.
                    listOf("passed" to "测试通过", "issues" to "发现问题", "blocked" to "无法测试")
                        .forEach { (key, label) ->
                            Row {
                                RadioButton(
                                    selected = result.value == key,
                                    onClick = { result.value = key },
                                )
                                Text(label)
                            }
                        }
                }
                OutlinedTextField(
                    value = feedback.value,
                    onValueChange = { if (it.length <= 4000) feedback.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("测试过程、观察内容或问题描述") },
                    minLines = 3,
                )
                OutlinedTextField(
                    value = url.value,
                    onValueChange = { if (it.length <= 2000) url.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("测试记录或资料 URL（选填）") },
                    minLines = 1,
                )
                // && binds tighter than ||, so a software task needs version, environment and
                // result in addition to feedback. For example, a software task with feedback,
                // version and environment filled but no result chosen stays disabled.
                val enabled = !busy && feedback.value.isNotBlank() &&
                    (!software || actualVersion.value.isNotBlank() &&
                        environment.value.isNotBlank() && result.value.isNotBlank())
                // The payload always includes feedback and url, even when url is empty; the three
                // software fields are added only for version_test tasks. The label reads as a
                // resubmission when the task was rejected.
                Button(
                    onClick = {
                        onSubmit(
                            JSONObject()
                                .put("feedback", feedback.value)
                                .put("url", url.value)
                                .apply {
                                    if (software) {
                                        put("actual_version", actualVersion.value)
                                            .put("environment", environment.value)
                                            .put("result", result.value)
                                    }
                                },
                        )
                    },
                    enabled = enabled,
                ) { Text(if (task.optString("status") == "rejected") "重新提交" else "提交") }
            }
        }
    }
}
