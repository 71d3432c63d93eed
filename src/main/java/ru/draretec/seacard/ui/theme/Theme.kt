package ru.draretec.seacard.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * This is both background and surface in the light scheme.
 */
private val LightGrey = Color(0xFFF5F5F5)

// The screens tell the dark theme by its background, so it must stay BlackBackground.
private val DarkColors = darkColorScheme(
    primary = FabColor,
    onPrimary = FabTextColor,
    background = BlackBackground,
    onBackground = MainTextWhite,
    surface = BlackBackground,
    onSurface = MainTextWhite,
)

private val LightColors = lightColorScheme(
    primary = BerlinAzure,
    onPrimary = CardWhite,
    background = LightGrey,
    onBackground = CardTextBlack,
    surface = LightGrey,
    onSurface = CardTextBlack,
)

/**
 * App theme; dark unless the caller says otherwise, as the "settings"/"dark_theme" preference is.
 */
@Composable
fun SeaCardTheme(darkTheme: Boolean = true, content: @Composable () -> Unit) {
    // A caller that passes nothing gets the dark scheme.
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}

/**
 * Vertical gradient behind a screen: black into azure for the dark theme, white into grey else.
 */
@Composable
fun GradientBackground(isSeaSerpentTheme: Boolean, content: @Composable () -> Unit) {
    // True picks the dark gradient, from top to bottom.
    val colors = if (isSeaSerpentTheme) listOf(BlackBackground, BerlinAzure) else listOf(CardWhite, LightGrey)
    Box(Modifier.background(Brush.verticalGradient(colors))) {
        content()
    }
}
