/*
 * Draws a back-arrow icon button tinted with the given top-bar color; a tap only invokes onBack,
 * leaving the actual navigation to the caller.
 */
package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun CardDetailBackButton(onBack: () -> Unit, topBarTextColor: Color) {
    IconButton(onClick = onBack) {
        Icon(Icons.Filled.ArrowBack, contentDescription = "Назад", tint = topBarTextColor)
    }
}
