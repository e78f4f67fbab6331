/*
 * Bundles thirty-three captured values into a no-argument function that passes them all, in
 * declaration order, to MapParrotSheetsActivity$lambda$645. The values include a coroutine scope,
 * a Context, an API client, a parrot detail, a feedback photo draft, two callbacks and
 * twenty-three MutableState holders. Because the holders are passed as references, whatever the
 * target writes into them is the state the caller's composition reads.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * session is a plain Boolean copied in at construction, so the target sees the value from when
 * this object was built. A later change needs a new instance, unlike the MutableState holders,
 * whose current contents the target reads.
 */
class MainActivityKtExternalSyntheticLambda645(@JvmField val scope: CoroutineScope, @JvmField val receiver: MutableState<*>, @JvmField val error: MutableState<*>, @JvmField val async: AppUser, @JvmField val session: Boolean, @JvmField val showAccountEditor: ParrotDetail, @JvmField val mutation: FeedbackPhotoDraft, @JvmField val detailFeedback: RenriDorApiClient, @JvmField val removeDraftPhoto: Context, @JvmField val photoDeletionInProgress: MutableState<*>, @JvmField val isNewParrotImagePending: MutableState<*>, @JvmField val newParrotOptions: MutableState<*>, @JvmField val parrotFormDraft: MutableState<*>, @JvmField val parrotIsFemale: MutableState<*>, @JvmField val sheetFeedback: MutableState<*>, @JvmField val availableParrots: MutableState<*>, @JvmField val attachableBirdRecords: MutableState<*>, @JvmField val selectedAvailableParrotId: MutableState<*>, @JvmField val showAppSettings: MutableState<*>, @JvmField val newRecordDraft: MutableState<*>, @JvmField val newRecordOptions: MutableState<*>, @JvmField val selectedServiceType: MutableState<*>, @JvmField val selectedServiceFieldValues: MutableState<*>, @JvmField val availableEmployees: MutableState<*>, @JvmField val videoUrlInput: MutableState<*>, @JvmField val serviceFieldsExpanded: MutableState<*>, @JvmField val formState: MutableState<*>, @JvmField val submitState: MutableState<*>, @JvmField val loadState: MutableState<*>, @JvmField val resultState: MutableState<*>, @JvmField val onSelect: Function1<*, *>, @JvmField val onDone: Function0<*>, @JvmField val parrotDraft: ParrotFormDraft) : Function0<Any?> {
    // Order must track the target's parameter list exactly. Many adjacent parameters share the
    // MutableState type, so a swap would compile yet mix up the states.
    override fun invoke(): Any? = `MapParrotSheetsActivity$lambda$645`(this.scope, this.receiver, this.error, this.async, this.session, this.showAccountEditor, this.mutation, this.detailFeedback, this.removeDraftPhoto, this.photoDeletionInProgress, this.isNewParrotImagePending, this.newParrotOptions, this.parrotFormDraft, this.parrotIsFemale, this.sheetFeedback, this.availableParrots, this.attachableBirdRecords, this.selectedAvailableParrotId, this.showAppSettings, this.newRecordDraft, this.newRecordOptions, this.selectedServiceType, this.selectedServiceFieldValues, this.availableEmployees, this.videoUrlInput, this.serviceFieldsExpanded, this.formState, this.submitState, this.loadState, this.resultState, this.onSelect, this.onDone, this.parrotDraft)
}
