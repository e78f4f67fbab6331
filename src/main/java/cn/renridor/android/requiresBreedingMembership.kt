package cn.renridor.android

/** 服务端以 403 拒绝并提示开通会员的错误：繁殖记录与记录照片是会员功能。 */
internal fun requiresBreedingMembership(error: Throwable): Boolean =
    error is DeviceHttpException && error.status == 403 && error.message.orEmpty().contains("会员")
