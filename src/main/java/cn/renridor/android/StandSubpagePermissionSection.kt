/*
 * Shows a hint and one action button, and which ones depends on permissionRequired. If it is set,
 * the button bumps the shared refresh counter so the data is fetched again. Otherwise the button
 * sets showAddParrot to open the add-parrot flow.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.StandSubpagePermissionSection(
    permissionRequired: Boolean,
    showAddParrot: MutableState<Boolean>,
    refresh: MutableIntState,
    busy: MutableState<Boolean>
) {
    Text(
        text = if (permissionRequired) "已有鹦鹉档案，但你暂无记录权限。请联系团队管理员开通后刷新，无需重复添加。" else "添加鹦鹉后，才能关联体重记录。已有待确认读数会保留，添加后可继续选择归属。",
        color = standMuted,
        fontSize = 13.sp
    )
    if (permissionRequired) {
        // Both branches disable their button while busy is set, so no second action starts
        // mid-request.
        StandSecondaryButton(onClick = { refresh.intValue += 1 }, enabled = !busy.value) { Text("我已开通，刷新") }
    } else {
        StandPrimaryButton(onClick = { showAddParrot.value = true }, enabled = !busy.value) { Text("添加鹦鹉") }
    }

}
