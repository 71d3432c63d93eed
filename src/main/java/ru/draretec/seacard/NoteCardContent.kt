/*
 * Draws one card row with a white edit icon and the label "Заметки", and shows the current note
 * text on the right when it is not blank. The note is a shared MutableState<String> passed in
 * through the constructor. This code only reads it, so any change made elsewhere updates the row
 * on the next recomposition.
 */
package ru.draretec.seacard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class NoteCardContent(private val note: MutableState<String>) {
    @Composable
    fun Content(card: ColumnScope) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Icon(Icons.Default.Edit, "Заметки", Modifier.size(22.dp), tint = Color.White)
            Text("Заметки", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            // The weights split the width left over after the icon, the label and the 12dp gaps.
            // With a note, the spacer takes one third and the note two thirds, and the note is
            // pushed to the right edge by TextAlign.End. Without a note, the spacer takes all of
            // it.
            Spacer(Modifier.weight(1f))
            // An empty or whitespace-only note shows nothing. A longer note is cut to a single
            // line at the edge of its two-thirds share.
            if (note.value.isNotBlank()) Text(
                note.value, modifier = Modifier.weight(2f), color = Color.White.copy(0.8f), fontSize = 13.sp,
                textAlign = TextAlign.End, maxLines = 1,
            )
        }
    }
}
