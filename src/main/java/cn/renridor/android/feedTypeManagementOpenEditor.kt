/*
 * Fills the editor drafts from item, or with the add defaults, and then shows the editor.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

/** 打开编辑框：编辑 [item]，或 [item] 为空时添加（名称、类型为空，单位为 g）。 */
internal fun feedTypeManagementOpenEditor(
    editingItem: MutableState<FeedTypeItem?>,
    name: MutableState<String>,
    selectedType: MutableState<String>,
    selectedUnit: MutableState<String>,
    showEditor: MutableState<Boolean>,
    item: FeedTypeItem?,
) {
    // A null editingItem is what marks the editor as adding rather than editing.
    editingItem.value = item
    name.value = item?.name.orEmpty()
    selectedType.value = item?.type.orEmpty()
    // An existing item without a unit also falls back to g.
    selectedUnit.value = item?.unit ?: "g"
    showEditor.value = true
}
