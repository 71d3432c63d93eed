/*
 * Draws a vertical three-dot menu icon in the top-bar text color; it handles no clicks itself.
 */
package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun CardDetailMenuIcon(topBarTextColor: Color) {
    Icon(Icons.Default.MoreVert, contentDescription = "Меню", tint = topBarTextColor)
}
