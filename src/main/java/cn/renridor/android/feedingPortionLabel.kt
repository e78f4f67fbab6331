package cn.renridor.android

/** "预计出粮 <range> 粒" for a feeding of minimum to maximum pieces; the range follows the first space. */
internal fun feedingPortionLabel(minimum: Int, maximum: Int): String =
    "预计出粮 " + (if (minimum == maximum) "$minimum" else "$minimum–$maximum") + " 粒"
