/*
 * Defines fixed Compose colors as top-level values; each 0xFF-prefixed ARGB literal is fully
 * opaque.
 */
package ru.draretec.seacard.ui.theme

import androidx.compose.ui.graphics.Color

val BlackBackground = Color(0xFF111111)
val CardWhite = Color(0xFFFFFFFF)
val CardTextBlack = Color(0xFF1C1C1C)
val MainTextWhite = Color(0xFFFFFFFF)
val FabColor = Color(0xFFFFFFFF)
val FabTextColor = Color(0xFF1C1C1C)
val BerlinAzure = Color(0xFF132440)
