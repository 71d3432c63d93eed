/*
 * Copies the saved note into the draft whenever the dialog is open, so editing starts from the
 * current text.
 */
package ru.draretec.seacard

import androidx.compose.runtime.MutableState

class NoteDraftSync(
    private val showNoteDialog: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val noteDraft: MutableState<String>,
) {
    suspend operator fun invoke() {
        if (showNoteDialog.value) {
            noteDraft.value = note.value
        }
    }
}
