/*
 * Holds fourteen captured values and acts as a one-argument function over LazyListScope, the
 * receiver Compose gives to lazy list content. invoke casts its argument to that scope and passes
 * it last, after every field, to MapRecordShareActivity$lambda$613.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtExternalSyntheticLambda613(@JvmField val scope: Function0<*>, @JvmField val receiver: MutableState<*>, @JvmField val error: MutableState<*>, @JvmField val async: List<*>, @JvmField val session: CoroutineScope, @JvmField val showAccountEditor: RenriDorApiClient, @JvmField val mutation: AppUser, @JvmField val detailFeedback: MutableState<*>, @JvmField val deletePhotoConfirmId: MutableState<*>, @JvmField val photoIdPendingDeletion: MutableState<*>, @JvmField val deletionInProgress: MutableState<*>, @JvmField val isScrolledPastThreshold: MutableState<*>, @JvmField val dynamicCommentText: MutableState<*>, @JvmField val sendingDynamicComment: MutableState<*>) : Function1<Any?, Any?> {
    /**
     * A null or non-LazyListScope argument makes the cast throw. Here async is a plain List and
     * session a CoroutineScope, and both are passed by position.
     */
    override fun invoke(obj: Any?): Any? = `MapRecordShareActivity$lambda$613`(this.scope, this.receiver, this.error, this.async, this.session, this.showAccountEditor, this.mutation, this.detailFeedback, this.deletePhotoConfirmId, this.photoIdPendingDeletion, this.deletionInProgress, this.isScrolledPastThreshold, this.dynamicCommentText, this.sendingDynamicComment, obj as LazyListScope)
}
