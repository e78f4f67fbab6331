package cn.renridor.android

import androidx.compose.ui.unit.dp

/** 主标签页列表底部留白，让最后一项不被底部导航栏挡住。 */
internal val MainTabContentBottomPadding = 110.dp
