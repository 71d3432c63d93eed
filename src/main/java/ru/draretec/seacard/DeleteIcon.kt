/*
 * Draws the filled Delete icon with a content description in the full onSurface colour; the
 * selection bar's delete button shows it.
 */
package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun DeleteIcon(colorScheme: ColorScheme) {
    Icon(
        Icons.Default.Delete,
        "Удалить",
        tint = colorScheme.onSurface
    )
}
