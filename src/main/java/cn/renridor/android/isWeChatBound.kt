package cn.renridor.android

/** True once the account holds a WeChat identity (union id, app or mini program openid). */
internal fun isWeChatBound(user: AppUser): Boolean =
    listOf(user.wechatUnionid, user.wechatAppOpenid, user.wechatMiniprogramOpenid).any { !it.isNullOrBlank() }
