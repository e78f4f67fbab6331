/*
 * Wraps one home-screen widget so the home screen can be rearranged. Outside edit mode, a long
 * press calls onEnterEditMode. In edit mode, the widget's own content is blocked and a row of
 * move-up, move-down and hide buttons appears. The buttons only report back through callbacks, and
 * the caller owns the order and the edit state.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One home widget: a long press enters edit mode; in edit mode its content takes no input and it
 * gets move and hide buttons, moving disabled at the ends of [visibleWidgets].
 */
@Composable
internal fun EditableHomeWidget(
    widget: HomeWidgetID,
    visibleWidgets: List<HomeWidgetID>,
    isEditMode: Boolean,
    modifier: Modifier = Modifier,
    onEnterEditMode: () -> Unit,
    onHide: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    content: @Composable () -> Unit,
) {
    // indexOf returns -1 when widget is not in visibleWidgets. Both move buttons are then
    // disabled, because -1 > 0 and -1 in 0 until lastIndex are both false.
    val index = visibleWidgets.indexOf(widget)
    // The long press is disabled while editing, so a long press in edit mode does not call
    // onEnterEditMode again.
    Column(modifier.homeWidgetLongPress(enabled = !isEditMode, onLongPress = onEnterEditMode), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(Modifier.blockHomeWidgetInput(isEditMode)) { content() }
        if (isEditMode) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Example with 3 visible widgets: index 0 disables move-up, index 2 disables
                // move-down because 2 is not in 0 until 2, and index 1 enables both. Hide is
                // always enabled.
                listOf(
                    Triple("上移", index > 0, onMoveUp),
                    Triple("下移", index in 0 until visibleWidgets.lastIndex, onMoveDown),
                    Triple("隐藏", true, onHide),
                ).forEach { (label, enabled, onClick) ->
                    Text(
                        label,
                        color = if (enabled) PkTheme.primaryGreen else PkTheme.hintText,
                        fontSize = 13.sp,
                        modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(Color.White)
                            .appClickable(enabled = enabled, onClick = onClick).padding(horizontal = 10.dp, vertical = 4.dp),
                    )
                }
            }
        }
    }
}
