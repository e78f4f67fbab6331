/*
 * Captures a coroutine scope, an API client, a user and nine MutableState holders. As a
 * no-argument function it forwards all twelve, in field order, to
 * MapRecordShareActivity$lambda$612 and returns the result.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtExternalSyntheticLambda612(@JvmField val scope: CoroutineScope, @JvmField val receiver: MutableState<*>, @JvmField val error: MutableState<*>, @JvmField val async: MutableState<*>, @JvmField val session: AppUser, @JvmField val showAccountEditor: RenriDorApiClient, @JvmField val mutation: MutableState<*>, @JvmField val detailFeedback: MutableState<*>, @JvmField val deletePhotoConfirmId: MutableState<*>, @JvmField val photoIdPendingDeletion: MutableState<*>, @JvmField val deletionInProgress: MutableState<*>, @JvmField val isScrolledPastThreshold: MutableState<*>) : Function0<Any?> {
    /**
     * The client sits in showAccountEditor and the AppUser in session. The target receives them by
     * position, not by name.
     */
    override fun invoke(): Any? = `MapRecordShareActivity$lambda$612`(this.scope, this.receiver, this.error, this.async, this.session, this.showAccountEditor, this.mutation, this.detailFeedback, this.deletePhotoConfirmId, this.photoIdPendingDeletion, this.deletionInProgress, this.isScrolledPastThreshold)
}
