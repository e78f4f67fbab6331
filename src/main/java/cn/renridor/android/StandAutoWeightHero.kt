package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The banner of the auto weight page. */
@Composable
internal fun StandAutoWeightHero() {
    StandVisualBanner("自动记录体重", "站上站杆，体重自动记入健康档案", R.drawable.stand_ui_auto_weight, Color(0xFFF0EAFF))
}
