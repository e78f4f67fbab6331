/*
 * Packs a ParrotDetail record, two flags, three ParrotDetailRecordState values, two callbacks and
 * a Modifier into a (Composer, Int) -> Unit content block that runs lambda788.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class MainActivityLambda788(
    val record: ParrotDetail,
    val selectedParrotRecordPage: Boolean,
    val selectedParrotCardShareQr: Boolean,
    val medicalTimer: ParrotDetailRecordState,
    val cardSize: ParrotDetailRecordState,
    val visibilityState: ParrotDetailRecordState,
    val function: () -> Unit,
    val function1: (CardShareGenerationRequest) -> Unit,
    val modifier: Modifier,
    val settingsSet: Int,
    val changed: Int
) : Function2<Composer, Int, Unit> {
  /**
   * medicalTimer, cardSize and visibilityState share one type, so only their positions in this
   * call keep them apart. Reordering them would compile unchanged.
   */
  override fun invoke(p1: Composer, p2: Int): Unit = lambda788(record, selectedParrotRecordPage,
      selectedParrotCardShareQr, medicalTimer, cardSize, visibilityState, function, function1,
      modifier, settingsSet, changed, p1, p2)
}
