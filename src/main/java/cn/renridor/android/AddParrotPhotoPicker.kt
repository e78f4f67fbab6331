package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 鹦鹉照片：已选时显示照片和「移除」，否则是「从相册选择」「拍照」两块。 */
@Composable
internal fun AddParrotPhotoPicker(draft: FeedbackPhotoDraft?, isLoading: Boolean, onPickPhoto: () -> Unit, onTakePhoto: () -> Unit, onClear: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("鹦鹉照片", color = PkTheme.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        if (draft != null) {
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                DraftPhotoImage(draft.uri, Modifier.size(96.dp).clip(RoundedCornerShape(14.dp)))
                Text("移除", Modifier.appClickable(!isLoading, onClear), color = PkTheme.sick, fontSize = 14.sp)
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                AddParrotPhotoIconKind.entries.forEach { kind ->
                    Box(
                        Modifier.size(96.dp).clip(RoundedCornerShape(14.dp)).background(PkTheme.unknownBackground)
                            .appClickable(!isLoading, if (kind == AddParrotPhotoIconKind.Plus) onPickPhoto else onTakePhoto),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(if (kind == AddParrotPhotoIconKind.Plus) "＋" else "◉", color = PkTheme.primaryGreen, fontSize = 24.sp)
                            Text(if (kind == AddParrotPhotoIconKind.Plus) "从相册选择" else "拍照", color = PkTheme.secondaryText, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}
