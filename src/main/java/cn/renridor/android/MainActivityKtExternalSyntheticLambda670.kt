/*
 * Acts as a one-argument function over LazyListScope. It forwards twelve captured values, nine of
 * them MutableState holders, and then the scope argument to
 * MapBreedingEventShareActivity$lambda$670, returning what that call returns. This matches the
 * form a lazy list's item-building content takes.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtExternalSyntheticLambda670(@JvmField val scope: MutableState<*>, @JvmField val receiver: MutableState<*>, @JvmField val error: MutableState<*>, @JvmField val async: CoroutineScope, @JvmField val session: RenriDorApiClient, @JvmField val showAccountEditor: AppUser, @JvmField val mutation: MutableState<*>, @JvmField val detailFeedback: MutableState<*>, @JvmField val deletePhotoConfirmId: MutableState<*>, @JvmField val photoIdPendingDeletion: MutableState<*>, @JvmField val deletionInProgress: MutableState<*>, @JvmField val isScrolledPastThreshold: MutableState<*>) : Function1<Any?, Any?> {
    /**
     * The argument is cast, so a null or any other type throws before a field is used.
     */
    override fun invoke(obj: Any?): Any? = `MapBreedingEventShareActivity$lambda$670`(this.scope, this.receiver, this.error, this.async, this.session, this.showAccountEditor, this.mutation, this.detailFeedback, this.deletePhotoConfirmId, this.photoIdPendingDeletion, this.deletionInProgress, this.isScrolledPastThreshold, obj as LazyListScope)
}
