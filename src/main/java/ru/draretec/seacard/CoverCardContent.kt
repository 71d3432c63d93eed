/*
 * Draws one tappable row for a card, with a white image icon and the label "Обложка" laid out side
 * by side and centred vertically. The dialog flag is handed in through the constructor and held by
 * whoever builds this class. A tap anywhere on the row writes true into that flag, and this code
 * never sets it back to false.
 */
package ru.draretec.seacard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CoverCardContent(private val showCoverDialog: MutableState<Boolean>) {
    @Composable
    fun Content(card: ColumnScope) {
        // The interaction source is remembered so it stays the same across recompositions, and
        // because the click passes indication = null, a tap shows no ripple or highlight.
        val source = remember { MutableInteractionSource() }
        Row(
            modifier = Modifier.fillMaxSize()
                .clickable(interactionSource = source, indication = null) { showCoverDialog.value = true }
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Icon(Icons.Default.Image, "Обложка", Modifier.size(22.dp), tint = Color.White)
            Text("Обложка", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
    }
}
