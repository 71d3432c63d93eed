package ru.draretec.seacard

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ru.draretec.seacard.ui.theme.GradientBackground

/**
 * Stateless card form: every value and change callback comes from the caller. The optional scan
 * and remove callbacks default to null, so the caller decides which image actions exist.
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
    // ARGB colors held as Int. The literals are Long because they exceed Int range, and toInt()
    // wraps them, so opaque white 0xFFFFFFFF becomes -1.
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

    // The theme is detected only by an exact match of the background color. A theme with a
    // slightly different background gets the non-serpent gradient.
    val isSeaSerpentTheme = colorScheme.background == Color(0xFF111111)

    // The content is drawn inside the gradient, so the form sits on the theme's background rather
    // than a plain surface.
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
    Column {
        // Заголовок зависит от режима: добавление или изменение карты
        if (!isEditing) {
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
        // The save button is placed after the app bar inside the same Column, so it always renders
        // below the header in both modes.
        Button(onClick = onSaveCard) {
            SaveCardButtonLabel(colorScheme)
        }
    }
}
