/*
 * Renders the bold top-bar title that the card input form shows when isEditing is false, in the
 * scheme's onSurface color.
 */
package ru.draretec.seacard

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

@Composable
internal fun AddCardTitle(colorScheme: ColorScheme) {
    Text(
        text = "Добавить карту",
        color = colorScheme.onSurface,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Start
    )
}
