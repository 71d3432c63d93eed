/*
 * Builds a stateless form for adding or editing a card. Every value shown comes from the caller,
 * and every edit goes back out through a callback, so the caller must feed changed values back in
 * for the form to change. CardInputSection picks the palette, checks the theme and wraps
 * CardInputSectionContent in GradientBackground. The content stacks the top bar, the two text
 * fields, an optional number line, a scrolling color picker, two ImageSlot rows, a spinner and the
 * save button.
 */
package ru.draretec.seacard

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import ru.draretec.seacard.ui.theme.BlackBackground
import ru.draretec.seacard.ui.theme.GradientBackground

/**
 * Image callbacks left null hide the matching controls in ImageSlot. The defaults open the form in
 * editing mode, with no spinner and a cancel action that does nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CardInputSection(
    cardName: String,
    cardCode: String,
    selectedColor: Int,
    onCardNameChange: (String) -> Unit,
    onCardCodeChange: (String) -> Unit,
    onColorChange: (Int) -> Unit,
    onSaveCard: () -> Unit,
    cardNumber: String? = null,
    onCancel: () -> Unit = {},
    isEditing: Boolean = true,
    isLoading: Boolean = false,
    frontImageUri: Uri? = null,
    backImageUri: Uri? = null,
    onFrontScan: (() -> Unit)? = null,
    onBackScan: (() -> Unit)? = null,
    onFrontRemove: (() -> Unit)? = null,
    onBackRemove: (() -> Unit)? = null
) {
    val colorScheme = MaterialTheme.colorScheme
    // Colors are ARGB Ints. These hex literals exceed the Int range, so Kotlin types them as Long
    // and toInt keeps the low 32 bits: 0xFFFFFFFF becomes -1, which Color(Int) reads back as
    // opaque white.
    val predefinedColors = listOf(
        0xFFFFFFFF.toInt(), // Белый
        0xFFFF4444.toInt(), // Красный
        0xFF4CAF50.toInt(), // Зеленый
        0xFF2196F3.toInt(), // Синий
        0xFFFF9800.toInt(), // Оранжевый
        0xFFFFEB3B.toInt(), // Желтый
        0xFFE91E63.toInt(), // Розовый
        0xFF9C27B0.toInt(), // Фиолетовый
        0xFF000000.toInt(), // Черный
        0xFF9E9E9E.toInt() // Серый
    )

    // The theme check is exact color equality, so any scheme whose background is not exactly
    // BlackBackground gives false.
    val isSeaSerpentTheme = colorScheme.background == BlackBackground

    GradientBackground(isSeaSerpentTheme = isSeaSerpentTheme) {
        CardInputSectionContent(
            isEditing = isEditing,
            isLoading = isLoading,
            colorScheme = colorScheme,
            cardName = cardName,
            cardCode = cardCode,
            onSaveCard = onSaveCard,
            onCancel = onCancel,
            onCardNameChange = onCardNameChange,
            onCardCodeChange = onCardCodeChange,
            cardNumber = cardNumber,
            predefinedColors = predefinedColors,
            selectedColor = selectedColor,
            onColorChange = onColorChange,
            onFrontScan = onFrontScan,
            frontImageUri = frontImageUri,
            onFrontRemove = onFrontRemove,
            onBackScan = onBackScan,
            backImageUri = backImageUri,
            onBackRemove = onBackRemove
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CardInputSectionContent(
    isEditing: Boolean,
    isLoading: Boolean,
    colorScheme: ColorScheme,
    cardName: String,
    cardCode: String,
    onSaveCard: () -> Unit,
    onCancel: () -> Unit,
    onCardNameChange: (String) -> Unit,
    onCardCodeChange: (String) -> Unit,
    cardNumber: String?,
    predefinedColors: List<Int>,
    selectedColor: Int,
    onColorChange: (Int) -> Unit,
    onFrontScan: (() -> Unit)?,
    frontImageUri: Uri?,
    onFrontRemove: (() -> Unit)?,
    onBackScan: (() -> Unit)?,
    backImageUri: Uri?,
    onBackRemove: (() -> Unit)?
) {
    Column(Modifier.fillMaxWidth()) {
        // Заголовок зависит от режима: добавление или изменение карты
        if (!isEditing) {
            // Both branches wire the back arrow to onCancel; only the title and the button
            // composable differ.
            TopAppBar(
                title = { AddCardTitle(colorScheme) },
                navigationIcon = { BackButton(onBack = onCancel, colorScheme = colorScheme) }
            )
        } else {
            TopAppBar(
                title = { CardChangeTitle(colorScheme) },
                navigationIcon = { BackButtonAlt(onBack = onCancel, colorScheme = colorScheme) }
            )
        }
        // One modifier is shared, so both fields and the card number line get the same full width
        // and 16dp/4dp insets.
        val fieldModifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
        // A field only shows the value passed in; typing just calls the change callback, so the
        // text stays the same unless the caller passes the new value back.
        OutlinedTextField(cardName, onCardNameChange, fieldModifier, label = { Text("Название карты") }, singleLine = true)
        OutlinedTextField(cardCode, onCardCodeChange, fieldModifier, label = { Text("Номер карты") }, singleLine = true)
        cardNumber?.let { Text(it, fieldModifier, color = colorScheme.onSurface) }
        // Ten 36dp swatches with 8dp gaps take 432dp, plus 32dp of padding, hence the horizontal
        // scroll. The padding comes after the scroll modifier, so it sits inside the scrolled
        // content.
        Row(
            Modifier.horizontalScroll(rememberScrollState()).padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            predefinedColors.forEach { color ->
                val selected = color == selectedColor
                Box(
                    Modifier.size(36.dp)
                        .background(Color(color), CircleShape)
                        .border(if (selected) 3.dp else 1.dp, if (selected) colorScheme.primary else Color.Gray, CircleShape)
                        .clickable { onColorChange(color) }
                )
            }
        }
        ImageSlot("Лицевая сторона", frontImageUri, onFrontScan, onFrontRemove, colorScheme)
        ImageSlot("Обратная сторона", backImageUri, onBackScan, onBackRemove, colorScheme)
        // While isLoading is true the spinner is inserted above the button, pushing the button
        // down.
        if (isLoading) CircularProgressIndicator(Modifier.padding(16.dp))
        Button(onClick = onSaveCard, modifier = Modifier.padding(16.dp)) {
            SaveCardButtonLabel(colorScheme)
        }
    }
}

/**
 * One side's image: drawn only where the caller passes its uri, with the scan and remove actions
 * only where the caller passes those.
 */
@Composable
private fun ImageSlot(label: String, uri: Uri?, onScan: (() -> Unit)?, onRemove: (() -> Unit)?, colorScheme: ColorScheme) {
    // Returning here draws nothing, not even the row, so a slot with only a remove action and no
    // uri stays hidden.
    if (uri == null && onScan == null) return
    Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        // If rememberBitmapFromUri gives null for the uri, the image is skipped and only the
        // buttons remain.
        uri?.let { rememberBitmapFromUri(it) }?.let {
            // The height is fixed at 64dp and aspectRatio derives the width: 64 × 1.7 = 108.8dp.
            // The label also serves as the image's content description.
            Image(it.asImageBitmap(), label, Modifier.height(64.dp).aspectRatio(1.7f))
        }
        // The scan button's text is the side label itself, and it appears whenever onScan is
        // given, even next to an existing image.
        if (onScan != null) TextButton(onClick = onScan) { Text(label, color = colorScheme.onSurface) }
        // Remove needs both a uri and onRemove, so it never shows for an empty slot.
        if (uri != null && onRemove != null) IconButton(onClick = onRemove) { ClearIcon(colorScheme) }
    }
}
