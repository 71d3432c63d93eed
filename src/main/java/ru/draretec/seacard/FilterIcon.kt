/*
 * Draws the filled FilterAlt icon tinted onSurface; in the main top bar it is the button that
 * opens the sort and settings menu.
 */
package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun FilterIcon(colorScheme: ColorScheme) {
    Icon(
        Icons.Default.FilterAlt,
        "Фильтр",
        tint = colorScheme.onSurface
    )
}
