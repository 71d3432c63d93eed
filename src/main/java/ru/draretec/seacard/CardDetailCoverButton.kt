/*
 * A composable slot object whose button closes a dialog owned elsewhere by writing false to the
 * shared showCoverDialog flag.
 */
package ru.draretec.seacard

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class CardDetailCoverButton(private val showCoverDialog: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The flag is never set true here, so opening the dialog is up to the other holders of
        // this state.
        TextButton(onClick = { showCoverDialog.value = false }) { Text("Готово") }
    }
}
