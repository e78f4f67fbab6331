/*
 * Captures twenty-eight values and serves as a one-argument function over LazyListScope.
 * Twenty-three of the values are MutableState holders, and the rest are a no-argument callback, a
 * one-argument callback, a coroutine scope, an API client and a user. invoke casts its argument to
 * LazyListScope and calls MapBreedingEventShareActivity$lambda$672 with every field in declaration
 * order and that scope last, returning the result. The holders are passed as references, so the
 * target reads and writes the same state the caller owns.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Long runs of parameters share the type MutableState, so the compiler cannot catch a swapped
 * pair. Keep this field list, every constructor call and the target's parameters in the same
 * order.
 */
class MainActivityKtExternalSyntheticLambda672(@JvmField val scope: Function0<*>, @JvmField val receiver: MutableState<*>, @JvmField val error: MutableState<*>, @JvmField val async: CoroutineScope, @JvmField val session: RenriDorApiClient, @JvmField val showAccountEditor: AppUser, @JvmField val mutation: Function1<*, *>, @JvmField val detailFeedback: MutableState<*>, @JvmField val deletePhotoConfirmId: MutableState<*>, @JvmField val photoIdPendingDeletion: MutableState<*>, @JvmField val deletionInProgress: MutableState<*>, @JvmField val isScrolledPastThreshold: MutableState<*>, @JvmField val dynamicCommentText: MutableState<*>, @JvmField val sendingDynamicComment: MutableState<*>, @JvmField val isEditingDynamicComment: MutableState<*>, @JvmField val editingDynamicCommentText: MutableState<*>, @JvmField val editingDynamicCommentPhotos: MutableState<*>, @JvmField val editingDynamicCommentExistingPhotos: MutableState<*>, @JvmField val editingDynamicCommentPhotosToDelete: MutableState<*>, @JvmField val editingDynamicCommentImagePending: MutableState<*>, @JvmField val updatingDynamicComment: MutableState<*>, @JvmField val deletingDynamicComment: MutableState<*>, @JvmField val deleteCommentConfirmId: MutableState<*>, @JvmField val dialogLoginActive: MutableState<*>, @JvmField val isLoggingIn: MutableState<*>, @JvmField val dialogIsRegistering: MutableState<*>, @JvmField val dialogOAuthLoading: MutableState<*>, @JvmField val dialogLoginAccountInput: MutableState<*>) : Function1<Any?, Any?> {
    // A null or non-LazyListScope argument fails the cast and throws.
    override fun invoke(obj: Any?): Any? = `MapBreedingEventShareActivity$lambda$672`(this.scope, this.receiver, this.error, this.async, this.session, this.showAccountEditor, this.mutation, this.detailFeedback, this.deletePhotoConfirmId, this.photoIdPendingDeletion, this.deletionInProgress, this.isScrolledPastThreshold, this.dynamicCommentText, this.sendingDynamicComment, this.isEditingDynamicComment, this.editingDynamicCommentText, this.editingDynamicCommentPhotos, this.editingDynamicCommentExistingPhotos, this.editingDynamicCommentPhotosToDelete, this.editingDynamicCommentImagePending, this.updatingDynamicComment, this.deletingDynamicComment, this.deleteCommentConfirmId, this.dialogLoginActive, this.isLoggingIn, this.dialogIsRegistering, this.dialogOAuthLoading, this.dialogLoginAccountInput, obj as LazyListScope)
}
