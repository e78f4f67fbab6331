package cn.renridor.android

import androidx.compose.runtime.MutableState

/** 以添加方式打开食物类型编辑框。 */
internal fun openEditor(
    editingItem: MutableState<FeedTypeItem?>,
    name: MutableState<String>,
    selectedType: MutableState<String>,
    selectedUnit: MutableState<String>,
    showEditor: MutableState<Boolean>,
) = feedTypeManagementOpenEditor(editingItem, name, selectedType, selectedUnit, showEditor, null)
