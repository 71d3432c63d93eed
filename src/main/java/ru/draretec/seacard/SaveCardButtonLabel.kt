/*
 * Draws the save button's text in onPrimary. As a RowScope extension it can only be called inside
 * a row scope, such as a Button's content lambda.
 */
package ru.draretec.seacard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SaveCardButtonLabel(colorScheme: ColorScheme) {
    Text(text = "Сохранить карту", color = colorScheme.onPrimary)
}
