/*
 * Copies the shared card code with copyToClipboard when the element is long-pressed. To install
 * it, invoke the instance inside a pointerInput block.
 */
package ru.draretec.seacard

import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

@Suppress("FunctionName")
internal class CardTapCopy(
    private val context: Context,
    private val editCode: MutableState<String>
) {
    suspend operator fun PointerInputScope.invoke() {
        detectTapGestures(onLongPress = {
            copyToClipboard(context, editCode)
        })
    }
}
