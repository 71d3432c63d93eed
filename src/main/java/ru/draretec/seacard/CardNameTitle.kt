/*
 * Shows the edited card name as a bold 22sp title, padded 8dp from the start, in the colour passed
 * for the top bar.
 */
package ru.draretec.seacard

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CardNameTitle(
    private val topBarTextColor: Color,
    private val editName: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = editName.value,
            modifier = Modifier.padding(start = 8.dp),
            color = topBarTextColor,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
