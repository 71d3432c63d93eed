/*
 * A multi-line note input bound to shared draft state, with a red error line shown below it
 * whenever the shared error text is non-empty. The error is set by other holders of this state,
 * and any accepted edit clears it.
 */
package ru.draretec.seacard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

class CardDetailNoteField(private val noteDraft: MutableState<String>, private val noteError: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // A rejected edit changes neither state, so pasting text that would make a
            // 90-character note 120 characters long leaves the draft at 90.
            OutlinedTextField(noteDraft.value, onValueChange = {
                                // Input longer than 100 characters is ignored
                                if (it.length <= 100) {
                                    noteDraft.value = it
                                    // Clearing the error here hides the red message below on the
                                    // next recomposition.
                                    noteError.value = ""
                                }
                            }, modifier = Modifier.fillMaxWidth(), label = { Text("Заметка (необязательно)") }, trailingIcon = CardDetailNoteTrailingIcon(noteDraft), singleLine = false, maxLines = 4)
            if (noteError.value.isNotEmpty()) {
                Text(noteError.value, color = Color.Red, fontSize = 13.sp)
            }
        }
    }
}
