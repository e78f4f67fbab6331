/*
 * Same shape with eleven captured values: a Function1<LazyListScope, Unit> whose invoke forwards
 * the fields in order, then the scope, to secondaryLazyList. The AppUser is held as a plain value
 * rather than a MutableState, so it stays fixed for this object's lifetime while the state holders
 * reflect later writes.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyListScope

private class MainActivityLambda99(
    private val f0: () -> Unit,
    private val f1: androidx.compose.runtime.MutableState<SenseVoiceDownloadUiState?>,
    private val f2: androidx.compose.runtime.MutableState<Boolean>,
    private val f3: androidx.compose.runtime.MutableState<String>,
    private val f4: kotlinx.coroutines.CoroutineScope,
    private val f5: RenriDorApiClient,
    private val f6: AppUser,
    private val f7: androidx.compose.runtime.MutableState<AppSettings>,
    private val f8: androidx.compose.runtime.MutableState<ActiveModel?>,
    private val f9: androidx.compose.runtime.MutableState<List<CharacterProfilePayload>>,
    private val f10: androidx.compose.runtime.MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override operator fun invoke(listScope: LazyListScope) {
        secondaryLazyList(f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, listScope)
    }
}
