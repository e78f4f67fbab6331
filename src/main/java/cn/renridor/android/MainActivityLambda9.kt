/*
 * Bundles thirty-five captured values into an object that implements Function1<LazyListScope,
 * Unit>, so it can be passed wherever a function taking a LazyListScope is expected. Each invoke
 * calls mainLazyList with the fields in constructor order, followed by the received scope; nothing
 * is computed or cached here. The MutableState holders are stored by reference, so reads and
 * writes made through them reach the same state objects the creator holds.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyListScope

/**
 * Order here is load-bearing because invoke forwards fields positionally. Inserting or reordering
 * a field without matching mainLazyList's parameter list shifts every later argument, and among
 * the long run of MutableState<Boolean> fields a swap still compiles while binding values to the
 * wrong parameters.
 */
private class MainActivityLambda9(
    private val f0: () -> Unit,
    private val f1: androidx.compose.runtime.MutableState<Int>,
    private val f2: kotlinx.coroutines.CoroutineScope,
    private val f3: RenriDorApiClient,
    private val f4: androidx.compose.runtime.MutableState<Int>,
    private val f5: CompatibilityHeaders,
    private val f6: PageOwner,
    private val f7: androidx.compose.runtime.MutableState<SettingsExportPayload?>,
    private val f8: androidx.compose.runtime.MutableState<Boolean>,
    private val f9: androidx.compose.runtime.MutableState<Boolean>,
    private val f10: androidx.compose.runtime.MutableState<AppUser?>,
    private val f11: androidx.compose.runtime.MutableState<Boolean>,
    private val f12: androidx.compose.runtime.MutableState<Boolean>,
    private val f13: androidx.compose.runtime.MutableState<Boolean>,
    private val f14: androidx.compose.runtime.MutableState<Boolean>,
    private val f15: androidx.compose.runtime.MutableState<Boolean>,
    private val f16: androidx.compose.runtime.MutableState<Boolean>,
    private val f17: androidx.compose.runtime.MutableState<Boolean>,
    private val f18: androidx.compose.runtime.MutableState<Boolean>,
    private val f19: androidx.compose.runtime.MutableState<Boolean>,
    private val f20: androidx.compose.runtime.MutableState<Boolean>,
    private val f21: androidx.compose.runtime.MutableState<Boolean>,
    private val f22: androidx.compose.runtime.MutableState<Boolean>,
    private val f23: androidx.compose.runtime.MutableState<Boolean>,
    private val f24: androidx.compose.runtime.MutableState<Boolean>,
    private val f25: androidx.compose.runtime.MutableState<Boolean>,
    private val f26: androidx.compose.runtime.MutableState<Boolean>,
    private val f27: androidx.compose.runtime.MutableState<Boolean?>,
    private val f28: androidx.compose.runtime.MutableState<Boolean?>,
    private val f29: androidx.compose.runtime.MutableState<SystemNotificationStatus?>,
    private val f30: androidx.compose.runtime.MutableState<List<IdentityHealthIssue>>,
    private val f31: androidx.compose.runtime.MutableState<List<LongTermMemoryItem>>,
    private val f32: androidx.compose.runtime.MutableState<List<CompanionManagedBot>>,
    private val f33: androidx.compose.runtime.MutableState<List<CharacterManagementCard>>,
    private val f34: androidx.compose.runtime.MutableState<List<PaidChatOrder>>,
) : Function1<LazyListScope, Unit> {
    // Takes the scope as the single Function1 argument and forwards it as the last argument, after
    // all captured fields.
    override operator fun invoke(listScope: LazyListScope) {
        mainLazyList(f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15, f16, f17, f18, f19, f20, f21, f22, f23, f24, f25, f26, f27, f28, f29, f30, f31, f32, f33, f34, listScope)
    }
}
