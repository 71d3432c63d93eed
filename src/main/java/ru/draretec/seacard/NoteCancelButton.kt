/*
 * Renders a text button that closes the note dialog by clearing the shared visibility flag,
 * leaving the draft and saved note untouched.
 */
package ru.draretec.seacard

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class NoteCancelButton(
    private val showNoteDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                showNoteDialog.value = false
            },
        ) {
            NoteCancelLabel()
        }
    }
}
