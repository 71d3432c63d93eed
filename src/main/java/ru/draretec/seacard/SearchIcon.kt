package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Search icon tinted full onSurface; "Поиск" serves as its content description.
 */
@Composable
fun SearchIcon(colorScheme: ColorScheme) {
    Icon(
        Icons.Default.Search,
        "Поиск",
        tint = colorScheme.onSurface
    )
}
