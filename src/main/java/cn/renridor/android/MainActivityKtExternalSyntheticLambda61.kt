/*
 * Holds ten captured values and, when invoked with no arguments, passes them in order to
 * MapRecordDetailActivity$lambda$61, returning that call's result. The MutableState holders are
 * handed over as references, so writes made by the target reach the state the caller holds.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlin.Triple
import kotlinx.coroutines.CoroutineScope

class MainActivityKtExternalSyntheticLambda61(@JvmField val scope: CoroutineScope, @JvmField val receiver: MutableState<*>, @JvmField val error: MutableState<*>, @JvmField val async: RenriDorApiClient, @JvmField val route: RecordRoute, @JvmField val session: AppUser, @JvmField val mutation: Triple<*, *, *>, @JvmField val showAccountEditor: Function0<*>, @JvmField val detailFeedback: MutableState<*>, @JvmField val deletePhotoConfirmId: MutableState<*>) : Function0<Any?> {
    override fun invoke(): Any? = `MapRecordDetailActivity$lambda$61`(this.scope, this.receiver, this.error, this.async, this.route, this.session, this.mutation, this.showAccountEditor, this.detailFeedback, this.deletePhotoConfirmId)
}
