/*
 * Draws the filled Clear icon with a content description, tinted onSurface at 70% opacity; the
 * search field's trailing button uses it to empty the query.
 */
package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun ClearIcon(colorScheme: ColorScheme) {
    Icon(
        Icons.Default.Clear,
        "Очистить",
        tint = colorScheme.onSurface.copy(alpha = 0.7f)
    )
}
