/*
 * Shows the save button and, on click, starts a coroutine that hands every shared form state
 * holder to saveEditedParrot along with onSaved.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EditParrotSaveItem(
    private val scope: CoroutineScope,
    private val currentUser: AppUser,
    private val context: Context,
    private val apiClient: RenriDorApiClient,
    private val detail: ParrotDetail,
    private val onSaved: (ParrotDetail) -> Unit,
    private val isSubmitting: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val errorMessage: MutableState<String?>,
    private val selectedPhoto: MutableState<FeedbackPhotoDraft?>,
    private val selectedAvatar: MutableState<FeedbackPhotoDraft?>,
    private val selectedSpeciesID: MutableState<Int?>,
    private val gender: MutableState<String>,
    private val healthStatus: MutableState<String>,
    private val weightText: MutableState<String>,
    private val ringNumber: MutableState<String>,
    private val notes: MutableState<String>,
    private val color: MutableState<String>,
    private val birthDate: MutableState<String>,
    private val acquisitionDate: MutableState<String>,
    private val birthPlace: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) = itemScope.run {
        PrimaryButton(
            text = if (isSubmitting.value) "保存中..." else "保存修改",
            enabled = !isLoading.value &&
                !isSubmitting.value &&
                name.value.trim().isNotEmpty(),
            onClick = remember(scope, currentUser, context, apiClient, detail, onSaved) {
                {
                    // Launching in the supplied scope keeps the network call off the click
                    // handler; submitting and error state are passed in for saveEditedParrot to
                    // manage.
                    scope.launch {
                        saveEditedParrot(isSubmitting, errorMessage, currentUser, apiClient, detail, selectedPhoto, context, selectedAvatar, name, selectedSpeciesID, gender, healthStatus, weightText, ringNumber, notes, color, birthDate, acquisitionDate, birthPlace, onSaved)
                    }
                }
            },
        )
    }
}
