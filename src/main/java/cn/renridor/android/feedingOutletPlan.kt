package cn.renridor.android

/** How a feeding of cycles servo actions dispenses: combining the single and dual outlets, or the single one. */
internal fun feedingOutletPlan(cycles: Int, autoOutlet: Boolean): String =
    if (autoOutlet) "自动组合单孔、双孔 · $cycles 份" else "单孔出料 · $cycles 次动作"
