/*
 * Holds what a composable content block needs: the client, user, HomeSessionCache, tab index and
 * fourteen callbacks. It exposes them as a (Composer, Int) -> Unit function that runs lambda787.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer

class MainActivityLambda787(
    val client: RenriDorApiClient,
    val user: AppUser?,
    val cache: HomeSessionCache,
    val tab: Int,
    val function: (String) -> Unit,
    val function1: () -> Unit,
    val function2: () -> Unit,
    val function3: () -> Unit,
    val function4: (ParrotRow) -> Unit,
    val function5: () -> Unit,
    val function6: () -> Unit,
    val function7: (Any?) -> Unit,
    val function8: (Any?) -> Unit,
    val function9: () -> Unit,
    val function10: () -> Unit,
    val function11: () -> Unit,
    val function12: () -> Unit,
    val function13: () -> Unit,
    val updateStatus: Int,
    val changed: Int
) : Function2<Composer, Int, Unit> {
  /**
   * updateStatus and changed are Int values fixed at capture. p1, the active Composer, and p2, the
   * Int supplied on each call, are appended after them, so a recomposition that reruns invoke
   * reuses the captured values.
   */
  override fun invoke(p1: Composer, p2: Int): Unit = lambda787(client, user, cache, tab, function,
      function1, function2, function3, function4, function5, function6, function7, function8,
      function9, function10, function11, function12, function13, updateStatus, changed, p1, p2)
}
