/*
 * Captures seven values and, when called with a RecordDetailPayload that may be null, passes the
 * fields in order plus that payload unchanged to MapRecordDetailActivity$lambda$64. No cast is
 * needed because the parameter type is declared.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtExternalSyntheticLambda64(@JvmField val scope: CoroutineScope, @JvmField val receiver: MutableState<*>, @JvmField val error: MutableState<*>, @JvmField val async: RenriDorApiClient, @JvmField val route: RecordRoute, @JvmField val session: AppUser, @JvmField val detailFeedback: MutableState<*>) : Function1<RecordDetailPayload?, Any?> {
    override fun invoke(recordDetailPayload: RecordDetailPayload?): Any? = `MapRecordDetailActivity$lambda$64`(this.scope, this.receiver, this.error, this.async, this.route, this.session, this.detailFeedback, recordDetailPayload)
}
