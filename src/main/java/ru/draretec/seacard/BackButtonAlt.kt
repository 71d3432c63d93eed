/*
 * Draws the same back-arrow icon button as BackButton, with the tap passed straight to onBack. The
 * card input form puts this one in its top bar when isEditing is true.
 */
package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BackButtonAlt(onBack: () -> Unit, colorScheme: ColorScheme) {
    IconButton(onClick = onBack) {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "Назад",
            tint = colorScheme.onSurface
        )
    }
}
