/*
 * A composable label for a row-scoped slot, such as button content, drawing fixed medium-weight
 * text in the given scheme's onSurface color.
 */
package ru.draretec.seacard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

class CardDetailLoadLabel(private val colorScheme: ColorScheme) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text("Загрузить", color = colorScheme.onSurface, fontWeight = FontWeight.Medium)
    }
}
