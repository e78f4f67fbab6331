/*
 * Lets the user pick personal parrots and move them into team teamId, with all flow state kept in
 * caller-owned holders. A candidate load runs on entry and again when teamId changes. The user
 * ticks rows, checks the selection, and can confirm only once a preview is present. Any toggle
 * drops the preview, so the confirm button gives way to the check button until the new selection
 * has been checked. migrationBusy blocks rows and buttons while a request runs.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Moving the user's personal parrots into the current team: opened, it previews them all; a
 * changed selection is checked again before the move is confirmed. After the move the profile is
 * read again, so the pages that show parrots reload.
 */
@Composable
internal fun TeamPersonalMigrationPanel(
    scope: CoroutineScope,
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    onUserChanged: (AppUser) -> Unit,
    teamId: Int,
    teamName: String,
    migrationBusy: MutableState<Boolean>,
    migrationPreview: MutableState<JSONObject?>,
    migrationCandidates: MutableState<List<Pair<Int, String>>>,
    migrationSelection: MutableState<Set<Int>>,
    message: MutableState<String?>,
    showPersonalMigration: MutableState<Boolean>,
) {
    // The effect is keyed on teamId, so switching teams restarts the load, and recomposition alone
    // does not repeat it.
    LaunchedEffect(teamId) {
        previewMigration(migrationBusy, migrationPreview, apiClient, teamId, currentUser, migrationCandidates, migrationSelection, message)
    }
    GlassCard(Modifier.padding(horizontal = 16.dp), 16.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SectionTitle("迁入团队「$teamName」", "勾选要迁入的个人鹦鹉，核对后确认")
            // The empty hint waits until no request is running, so a list that is still loading
            // shows nothing rather than "none".
            if (migrationCandidates.value.isEmpty() && !migrationBusy.value) {
                Text("没有可迁入的个人鹦鹉", color = PkTheme.hintText, fontSize = 13.sp)
            }
            migrationCandidates.value.forEach { (id, name) ->
                Row(
                    Modifier.toggleable(id in migrationSelection.value, enabled = !migrationBusy.value) { checked ->
                        migrationSelection.value = if (checked) migrationSelection.value + id else migrationSelection.value - id
                        migrationPreview.value = null
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onCheckedChange is null, so the checkbox only draws the state and the row's
                    // toggleable handles the tap.
                    Checkbox(checked = id in migrationSelection.value, onCheckedChange = null, enabled = !migrationBusy.value)
                    Text(name, color = PkTheme.primaryText, fontSize = 14.sp)
                }
            }
            val preview = migrationPreview.value
            if (migrationCandidates.value.isNotEmpty() && preview == null) {
                PrimaryButton("核对所选数据", enabled = !migrationBusy.value && migrationSelection.value.isNotEmpty()) {
                    scope.launch { previewSelectedMigration(migrationBusy, migrationPreview, apiClient, teamId, currentUser, migrationSelection, message) }
                }
            }
            // optString gives "" and optBoolean gives false when a key is absent, so a preview
            // without can_migrate leaves confirm disabled.
            if (preview != null && migrationCandidates.value.isNotEmpty()) {
                Text(preview.optString("summary"), color = PkTheme.secondaryText, fontSize = 13.sp)
                PrimaryButton("确认迁入团队", enabled = !migrationBusy.value && preview.optBoolean("can_migrate")) {
                    // The ids are copied and sorted at tap time, before the coroutine starts. A
                    // selection of {7, 3} is sent as [3, 7].
                    val selected = migrationSelection.value.sorted()
                    scope.launch {
                        migrationBusy.value = true
                        val headers = CompatibilityHeaders.from(currentUser)
                        loadResult { apiClient.migratePersonalDataToTeam(teamId, headers, selected) }
                            .onSuccess {
                                // optInt yields 0 if "migrated" is missing. The holders are
                                // cleared so that a reopened panel starts empty.
                                message.value = "已迁入 ${it.optInt("migrated")} 只鹦鹉到团队「$teamName」"
                                showPersonalMigration.value = false
                                migrationPreview.value = null
                                migrationCandidates.value = emptyList()
                                migrationSelection.value = emptySet()
                                // A failed profile reload is dropped, and the success message
                                // stays.
                                loadResult { apiClient.fetchProfile(headers) }.onSuccess(onUserChanged)
                            }
                            .onFailure { message.value = "迁移失败：${it.message ?: "请稍后重试"}" }
                        // This runs after either branch, so the controls unlock whether the move
                        // worked or not.
                        migrationBusy.value = false
                    }
                }
            }
            TextButton(onClick = { showPersonalMigration.value = false }) { Text("收起", color = PkTheme.secondaryText) }
        }
    }
}
