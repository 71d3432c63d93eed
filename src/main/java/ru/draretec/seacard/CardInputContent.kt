/*
 * Renders the edit form for an existing card inside the given column. It binds the shared name,
 * code and colour states to CardInputSection and shows any validation error in red below it. Name
 * and colour edits write straight back to their states. Saving goes through submit, which checks
 * the name before it hides the dialog and passes the current values to onEdit. Cancel calls onBack
 * directly.
 */
package ru.draretec.seacard

import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Suppress("FunctionName")
internal class CardInputContent(
    private val columnScope: ColumnScope,
    private val editName: MutableState<String>,
    private val editCode: MutableState<String>,
    private val editColor: MutableState<Int>,
    private val editError: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>,
    private val editType: MutableState<String>,
    private val onEdit: (String, String, String, Int) -> Unit,
    private val onBack: () -> Unit,
    private val coverAsset: String,
    private val frontCoverUri: Uri?,
    private val backCoverUri: Uri?,
) {
    @Composable
    operator fun invoke() {
        with(columnScope) {
            CardInputSection(
                cardName = editName.value,
                cardCode = editCode.value,
                selectedColor = editColor.value,
                onCardNameChange = {
                    editName.value = it
                },
                // The code field is locked while editing, so changes are ignored
                onCardCodeChange = {
                },
                onColorChange = {
                    editColor.value = it
                },
                onSaveCard = remember(onEdit) {
                    {
                        // The states are read when the lambda runs on click, not when it was
                        // remembered. remember keys only on onEdit, so the same lambda is kept
                        // until a different onEdit is passed.
                        submit(
                            onEdit,
                            editName,
                            editError,
                            showEditDialog,
                            editCode,
                            editType,
                            editColor,
                        )
                    }
                },
                onCancel = onBack,
                isEditing = true,
                frontImageUri = frontCoverUri,
                backImageUri = backCoverUri,
            )
            // An empty string means there is no error. submit sets the message when the name is
            // blank and clears it when saving succeeds.
            if (editError.value.isNotEmpty()) {
                Text(
                    editError.value,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = Color.Red,
                    fontSize = 13.sp,
                )
            }
        }
    }

    private fun submit(
        onEdit: (String, String, String, Int) -> Unit,
        editName: MutableState<String>,
        editError: MutableState<String>,
        showEditDialog: MutableState<Boolean>,
        editCode: MutableState<String>,
        editType: MutableState<String>,
        editColor: MutableState<Int>,
    ) {
        val currentName = editName.value
        // isBlank also rejects names made only of whitespace. For example, "  " sets the error and
        // returns without closing the dialog or calling onEdit.
        if (currentName.isBlank()) {
            editError.value = "Заполните имя карты"
            return
        }
        // The dialog is hidden and the error cleared before onEdit is called. The arguments go in
        // the order name, code, type, colour to match the callback's parameters.
        showEditDialog.value = false
        editError.value = ""
        onEdit(
            editName.value,
            editCode.value,
            editType.value,
            editColor.value,
        )
    }
}
