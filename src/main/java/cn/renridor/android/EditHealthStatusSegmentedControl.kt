/*
 * Offers the four health-status keys, each paired with its Chinese label, through the shared
 * segmented control and passes selections straight to onSelect.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable

/** 健康记录的状态：健康、生病、恢复中、观察中。 */
@Composable
internal fun EditHealthStatusSegmentedControl(selected: String, onSelect: (String) -> Unit) {
    SettingsSegmentedControl(
        options = listOf("healthy" to "健康", "sick" to "生病", "recovering" to "恢复中", "observation" to "观察中"),
        selectedValue = selected,
        onValueChange = onSelect,
    )
}
