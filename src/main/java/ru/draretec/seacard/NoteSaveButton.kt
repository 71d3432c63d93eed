/*
 * Saves the note draft on click: within the limit it updates the shared note, stores it under the
 * card's key in the "cards" preferences and closes the dialog, otherwise it sets an error message.
 */
package ru.draretec.seacard

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.core.content.edit

class NoteSaveButton(
    private val context: Context,
    private val noteKey: String,
    private val noteDraft: MutableState<String>,
    private val note: MutableState<String>,
    private val showNoteDialog: MutableState<Boolean>,
    private val noteError: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                if (noteDraft.value.length <= 100) {
                    note.value = noteDraft.value
                    val prefs = context.getSharedPreferences("cards", Context.MODE_PRIVATE)
                    prefs.edit {
                        putString(noteKey, noteDraft.value)
                    }
                    showNoteDialog.value = false
                } else {
                    noteError.value = "Максимум 100 символов"
                }
            },
        ) {
            NoteSaveLabel()
        }
    }
}
