/*
 * Shows an icon button that empties the note draft, only while the draft is non-empty.
 */
package ru.draretec.seacard

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class NoteClearButton(
    private val noteDraft: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        if (noteDraft.value.isNotEmpty()) {
            // Clears only the draft; the stored note is unchanged.
            IconButton(onClick = { noteDraft.value = "" }) {
                NoteClearIcon()
            }
        }
    }
}
