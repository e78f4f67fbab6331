/*
 * Centres an egg image, two lines of text and an add button in a glass card. The button only calls
 * onAdd, so what follows is up to the caller. The image has no content description, so screen
 * readers skip it and the text carries the meaning.
 */
package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 还没有孵化蛋时的提示卡片，带添加按钮。 */
@Composable
internal fun IncubationEmptyStateCard(modifier: Modifier, onAdd: () -> Unit) {
    GlassCard(modifier = modifier) {
        // fillMaxWidth lets CenterHorizontally centre the items across the whole card, not just
        // within the widest child.
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Image(painterResource(R.drawable.incubation_egg), contentDescription = null, modifier = Modifier.size(56.dp))
            Text("还没有孵化蛋", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text("添加种蛋后可记录每日温湿度、照蛋和出雏", color = PkTheme.secondaryText, fontSize = 13.sp)
            PrimaryButton(text = "添加孵化蛋", onClick = onAdd)
        }
    }
}
