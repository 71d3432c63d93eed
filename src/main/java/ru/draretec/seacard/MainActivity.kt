package ru.draretec.seacard

import androidx.activity.compose.BackHandler
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import ru.draretec.seacard.ui.theme.GradientBackground
import ru.draretec.seacard.ui.theme.SeaCardTheme
import ru.draretec.seacard.ui.theme.blackBackground

/**
 * Home screen holding search, selection and menu state; cards arrive already sorted by
 * currentSortType, and deletion, sorting and navigation are passed up to the caller.
 */
@Composable
fun MainScreen(
    cards: List<Card>,
    currentSortType: SortType,
    onAddCard: () -> Unit,
    onCardClick: (Card) -> Unit,
    onSettingsClick: () -> Unit,
    onSortTypeChange: (SortType) -> Unit,
    onDeleteCards: (List<Card>) -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    val background = colorScheme.background
    // Dark mode is inferred by comparing the theme background with blackBackground, so a dark
    // scheme with any other background is treated as light.
    val isDarkTheme = background == blackBackground

    GradientBackground(isDarkTheme) {
        val backgroundColor = if (isDarkTheme) blackBackground else Color(0xFFF5F5F5)
        // This state lives inside GradientBackground, so it survives recomposition but not leaving
        // the screen.
        var currentQuery by remember { mutableStateOf("") }
        var isSearchVisible by remember { mutableStateOf(false) }
        var menuExpanded by remember { mutableStateOf(false) }
        // A Set keeps each card selected at most once, however many times it is tapped.
        var selectedCards by remember { mutableStateOf<Set<Card>>(emptySet()) }
        var isSelectionMode by remember { mutableStateOf(false) }

        // Example: 0xFF202020 gives r=g=b=32, luminance 32 < 128, so it counts as dark; bits above
        // 24 (alpha) are ignored.
        fun isColorDark(rgb: Int): Boolean {
            val r = (rgb shr 16) and 0xFF
            val g = (rgb shr 8) and 0xFF
            val b = rgb and 0xFF
            // Формула воспринимаемой яркости
            return ((r * 299) + (g * 587) + (b * 114)) / 1000 < 128
        }

        // Убирает апострофы, заменяет «ё» на «е» и приводит к нижнему регистру
        fun normalize(s: String): String = s
            .replace("'", "")
            .replace("’", "")
            .replace("`", "")
            .replace("ё", "е", ignoreCase = true)
            .replace("Ё", "Е", ignoreCase = true)
            .lowercase()

        // Recomputed only when cards or currentQuery change; a blank query (empty or whitespace
        // only) returns the list unfiltered.
        val filteredCards = remember(cards, currentQuery) {
            if (currentQuery.isNotBlank()) {
                // Query and names go through the same normalize, so "Ёлка" matches "ел" and
                // apostrophes never block a match.
                val q = normalize(currentQuery)
                cards.filter { normalize(it.name).contains(q) }
            } else {
                cards
            }
        }

        // Back first leaves selection mode and clears the selection instead of leaving the screen;
        // with selection off, back is handled as usual.
        BackHandler(enabled = isSelectionMode) {
            isSelectionMode = false
            selectedCards = emptySet()
        }

        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                TopBarContent(
                    colorScheme = colorScheme,
                    isSelectionMode = isSelectionMode,
                    onSelectionModeChange = { isSelectionMode = it },
                    selectedCards = selectedCards,
                    onSelectedCardsChange = { selectedCards = it },
                    isSearchVisible = isSearchVisible,
                    onSearchVisibleChange = { isSearchVisible = it },
                    currentQuery = currentQuery,
                    onQueryChange = { currentQuery = it },
                    onDeleteCards = onDeleteCards,
                    onSettingsClick = onSettingsClick,
                    menuExpanded = menuExpanded,
                    onMenuExpandedChange = { menuExpanded = it },
                    onSortTypeChange = onSortTypeChange,
                    currentSortType = currentSortType
                )
            },
            floatingActionButton = {
                FabContent(
                    colorScheme = colorScheme,
                    onAddCard = onAddCard,
                    isSelectionMode = isSelectionMode
                )
            }
        ) { innerPadding ->
            ContentBody(
                innerPadding = innerPadding,
                isSearchVisible = isSearchVisible,
                currentQuery = currentQuery,
                isSelectionMode = isSelectionMode,
                onSelectionModeChange = { isSelectionMode = it },
                selectedCards = selectedCards,
                onSelectedCardsChange = { selectedCards = it },
                filteredCards = filteredCards,
                colorScheme = colorScheme,
                onCardClick = onCardClick
            )
        }
    }
}

/**
 * Shows the screen inside SeaCardTheme so the colorScheme read above matches the app theme.
 */
@Preview
@Composable
fun MainScreenPreview() {
    SeaCardTheme {
        PreviewContent()
    }
}
