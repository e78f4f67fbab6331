package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** 记录详情加载失败时的说明。 */
@Composable
internal fun RecordDetailErrorMessageContent(errorMessage: MutableState<String?>) {
    Text("记录加载失败", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    Text(errorMessage.value ?: "记录不存在或已被删除", color = PkTheme.sick, fontSize = 13.sp)
}
