/*
 * Keeps the card list in preference storage and shows it through Compose. The activity holds the
 * parsed cards and the sort order as observable state. loadCards fills the list from the stored
 * string set, and every change (add, open, delete) goes through saveEntries, which writes the new
 * set and then reloads, so the screen always redraws from what was stored. MainScreen receives the
 * sorted list plus callbacks, and keeps only its own screen state: the search query, the menu and
 * the card selection. The dark-theme switch is read from and written to a separate settings file.
 */
package ru.draretec.seacard

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import ru.draretec.seacard.ui.theme.BlackBackground
import ru.draretec.seacard.ui.theme.CardTextBlack
import ru.draretec.seacard.ui.theme.GradientBackground
import ru.draretec.seacard.ui.theme.MainTextWhite
import ru.draretec.seacard.ui.theme.SeaCardTheme

/**
 * Launcher: lists the cards stored in "cards"/"card_list" and shows the add form in place of the
 * list. The list is read again on every return to the front, so edits made on the card screen show.
 */
class MainActivity : ComponentActivity() {
    /**
     * Observable state, so the assignment in loadCards recomposes the content set in onCreate; it
     * stays empty until the first onResume, since onCreate does not load.
     */
    private var cards by mutableStateOf(emptyList<Card>())
    /**
     * Never written to preferences, so a new activity instance starts sorted by NAME; sorting
     * happens at display time and never in storage.
     */
    private var sortType by mutableStateOf(SortType.NAME)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A separate file from the card storage; only the dark_theme key is read and written here.
        val settings = getSharedPreferences("settings", MODE_PRIVATE)
        setContent {
            // Read once when first composed, defaulting to dark when nothing is stored; after that
            // this state is the source, and the callback below writes each change back.
            var darkTheme by remember { mutableStateOf(settings.getBoolean("dark_theme", true)) }
            // Plain remember, so this flag and the dialog flag below are not kept when the
            // activity is recreated.
            var isAdding by remember { mutableStateOf(false) }
            var showSettings by remember { mutableStateOf(false) }
            SeaCardTheme(darkTheme = darkTheme) {
                // The form replaces MainScreen rather than covering it, so MainScreen leaves
                // composition and its remembered query, search and selection state start fresh
                // when the form closes.
                if (isAdding) {
                    AddCardForm(onClose = { isAdding = false })
                } else {
                    // Sorting runs on each recomposition of this block, so a sort change or a
                    // reload shows at once without touching storage.
                    MainScreen(
                        cards = sortType.sort(cards),
                        currentSortType = sortType,
                        onAddCard = { isAdding = true },
                        onCardClick = ::openCard,
                        onSettingsClick = { showSettings = true },
                        onSortTypeChange = { sortType = it },
                        onDeleteCards = ::deleteCards,
                    )
                }
                // Drawn after either screen, so the dialog appears over the list or over the add
                // form.
                if (showSettings) {
                    SettingsDialog(darkTheme, onDarkThemeChange = {
                        darkTheme = it
                        settings.edit { putBoolean("dark_theme", it) }
                    }, onDismiss = { showSettings = false })
                }
            }
        }
    }

    /**
     * Covers both the first load after onCreate and every return from CardDetailActivity, so
     * changes made there appear here.
     */
    override fun onResume() {
        super.onResume()
        loadCards()
    }

    /**
     * Every card read and write uses the private "cards" file under the key card_list.
     */
    private fun prefs() = getSharedPreferences("cards", MODE_PRIVATE)

    // Read-only: every change below builds a new set, as getStringSet's set must not be changed.
    private fun storedEntries(): Set<String> = prefs().getStringSet("card_list", emptySet()).orEmpty()

    /**
     * The edit block writes to disk asynchronously, but the in-memory preferences already hold the
     * new set, so the following loadCards reads it; every mutation path ends here.
     */
    private fun saveEntries(entries: Set<String>) {
        prefs().edit { putStringSet("card_list", entries) }
        loadCards()
    }

    /**
     * Entries for which Card.parse returns null are skipped on display but stay in storage, since
     * later writes start from storedEntries; the set's order carries no meaning.
     */
    private fun loadCards() {
        cards = storedEntries().mapNotNull { Card.parse(it) }
    }

    @Composable
    private fun AddCardForm(onClose: () -> Unit) {
        var name by remember { mutableStateOf("") }
        var code by remember { mutableStateOf("") }
        // 0xFFFFFFFF is a Long literal, so toInt is needed to get the opaque-white ARGB Int that
        // Card and the colour callback use.
        var color by remember { mutableStateOf(0xFFFFFFFF.toInt()) }
        // Back closes the form without saving, the same as onCancel; the typed fields are lost
        // because they live only in this composition.
        BackHandler(onBack = onClose)
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            CardInputSection(
                cardName = name,
                cardCode = code,
                selectedColor = color,
                onCardNameChange = { name = it },
                onCardCodeChange = { code = it },
                onColorChange = { color = it },
                onSaveCard = {
                    if (name.isBlank() || code.isBlank()) {
                        // Whitespace-only text counts as blank, so nothing is saved and the form
                        // stays open.
                        Toast.makeText(this, "Заполните имя и номер карты", Toast.LENGTH_SHORT).show()
                    } else {
                        // Adds to a fresh set stamped with the current epoch milliseconds; if the
                        // same entry string is already stored, the set keeps one copy. saveEntries
                        // reloads before onClose, so the new card is in the list when it
                        // reappears.
                        saveEntries(storedEntries() + Card(name, code, time = System.currentTimeMillis(), color = color).toEntry())
                        onClose()
                    }
                },
                onCancel = onClose,
                isEditing = false,
            )
        }
    }

    private fun openCard(card: Card) {
        // Reverse lookup: the first map key whose value equals the card name exactly; with no
        // match the extra is put as null, as for a name that differs only in letter case.
        val coverAsset = CoverNames.coverNameMap.entries.firstOrNull { it.value == card.name }?.key
        startActivity(
            Intent(this, CardDetailActivity::class.java)
                .putExtra("card_name", card.name)
                .putExtra("card_code", card.code)
                .putExtra("code_type", card.type)
                .putExtra("card_color", card.color)
                .putExtra("cover_asset", coverAsset)
        )
        // startActivity does not wait for the detail screen, so the count is raised at once by
        // swapping the card's stored entry for that of a copy with count + 1; copy keeps the other
        // fields.
        saveEntries(storedEntries() - card.entry + card.copy(count = card.count + 1).toEntry())
    }

    /**
     * One write removes every selected entry; entries already gone are ignored, and an empty list
     * rewrites the set unchanged.
     */
    private fun deleteCards(selected: List<Card>) {
        saveEntries(storedEntries() - selected.map { it.entry }.toSet())
    }
}

/**
 * Holds no state: the switch shows the value passed in, and its change goes to the callback from
 * onCreate, which updates the theme and stores it; only Done or dismissing closes the dialog.
 */
@Composable
private fun SettingsDialog(darkTheme: Boolean, onDarkThemeChange: (Boolean) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Настройки") },
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Тёмная тема", Modifier.weight(1f))
                Switch(checked = darkTheme, onCheckedChange = onDarkThemeChange)
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Готово") } },
    )
}

/**
 * Takes an ARGB colour and drops alpha. The weights sum to 1000, so the result is 0 to 255, and
 * below 128 counts as dark. For 0xFF2196F3: 33*299 + 150*587 + 243*114 = 125619, /1000 = 125,
 * which is dark, so the text is MainTextWhite. For 0xFF4CAF50 the sum is 134569, giving 134, which
 * is light, so the text is CardTextBlack.
 */
fun isColorDark(rgb: Int): Boolean {
    val r = (rgb shr 16) and 0xFF
    val g = (rgb shr 8) and 0xFF
    val b = rgb and 0xFF
    // Формула воспринимаемой яркости
    return ((r * 299) + (g * 587) + (b * 114)) / 1000 < 128
}

/**
 * Gets the list already sorted and reports add, open, delete, sort and settings requests through
 * callbacks. It keeps search, menu and selection state itself and passes that state down with
 * setters to the top bar and the grid.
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
    // Dark mode is inferred by comparing the theme background with BlackBackground, so a dark
    // scheme with any other background is treated as light.
    val isDarkTheme = background == BlackBackground

    GradientBackground(isDarkTheme) {
        var currentQuery by remember { mutableStateOf("") }
        var isSearchVisible by remember { mutableStateOf(false) }
        var menuExpanded by remember { mutableStateOf(false) }
        // Holds Card values, so membership tests use Card's equality; every path that ends
        // selection mode also empties it.
        var selectedCards by remember { mutableStateOf<Set<Card>>(emptySet()) }
        var isSelectionMode by remember { mutableStateOf(false) }

        // Убирает апострофы, заменяет «ё» на «е» и приводит к нижнему регистру
        fun normalize(s: String): String = s
            .replace("'", "")
            .replace("’", "")
            .replace("`", "")
            .replace("ё", "е", ignoreCase = true)
            .replace("Ё", "Е", ignoreCase = true)
            .lowercase()

        // Recomputed only when the list or the query changes. Both sides go through normalize, so
        // the query "Елка" finds "Ёлка": the name becomes "елка", which contains the query. A
        // blank query, including one of only spaces, shows every card.
        val filteredCards = remember(cards, currentQuery) {
            if (currentQuery.isNotBlank()) {
                val q = normalize(currentQuery)
                cards.filter { normalize(it.name).contains(q) }
            } else {
                cards
            }
        }

        // Enabled only in selection mode, so there back leaves selection; otherwise it falls
        // through to the normal back handling.
        BackHandler(enabled = isSelectionMode) {
            isSelectionMode = false
            selectedCards = emptySet()
        }

        // The container is transparent, so what GradientBackground draws stays visible behind the
        // bars and the grid.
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

@Preview
@Composable
fun MainScreenPreview() {
    SeaCardTheme {
        PreviewContent()
    }
}

/**
 * Draws one of two bars. In selection mode it shows a count with back and delete actions and
 * returns early; otherwise it shows the title or the search field, the search toggle, and the sort
 * and settings menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBarContent(
    colorScheme: ColorScheme,
    isSelectionMode: Boolean,
    onSelectionModeChange: (Boolean) -> Unit,
    selectedCards: Set<Card>,
    onSelectedCardsChange: (Set<Card>) -> Unit,
    isSearchVisible: Boolean,
    onSearchVisibleChange: (Boolean) -> Unit,
    currentQuery: String,
    onQueryChange: (String) -> Unit,
    onDeleteCards: (List<Card>) -> Unit,
    onSettingsClick: () -> Unit,
    menuExpanded: Boolean,
    onMenuExpandedChange: (Boolean) -> Unit,
    onSortTypeChange: (SortType) -> Unit,
    currentSortType: SortType,
) {
    val colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
    if (isSelectionMode) {
        // Delete passes the selection as a list, then clears it and leaves selection mode; the
        // activity writes storage and reloads, so the removed cards vanish on the next
        // recomposition.
        TopAppBar(
            title = { Text("Выбрано: ${selectedCards.size}", color = colorScheme.onSurface) },
            navigationIcon = {
                BackButton(onBack = {
                    onSelectionModeChange(false)
                    onSelectedCardsChange(emptySet())
                }, colorScheme = colorScheme)
            },
            actions = {
                IconButton(onClick = {
                    onDeleteCards(selectedCards.toList())
                    onSelectedCardsChange(emptySet())
                    onSelectionModeChange(false)
                }) { DeleteIcon(colorScheme) }
            },
            colors = colors,
        )
        // Stops here so the normal bar is not composed as well.
        return
    }
    TopAppBar(
        title = {
            if (isSearchVisible) {
                // The clear icon only empties the query and leaves the field open; hiding the
                // field is the search button's job.
                TextField(
                    value = currentQuery,
                    onValueChange = onQueryChange,
                    placeholder = { Text("Поиск") },
                    singleLine = true,
                    trailingIcon = { IconButton(onClick = { onQueryChange("") }) { ClearIcon(colorScheme) } },
                )
            } else {
                Text("SeaCard", color = colorScheme.onSurface, fontWeight = FontWeight.Bold)
            }
        },
        actions = {
            IconButton(onClick = {
                // Hiding the field drops its query, so no hidden filter stays on the list.
                if (isSearchVisible) onQueryChange("")
                onSearchVisibleChange(!isSearchVisible)
            }) { SearchIcon(colorScheme) }
            IconButton(onClick = { onMenuExpandedChange(true) }) { FilterIcon(colorScheme) }
            DropdownMenu(expanded = menuExpanded, onDismissRequest = { onMenuExpandedChange(false) }) {
                // One item per SortType value, with a check mark on the current one; picking an
                // item reports it up and closes the menu.
                SortType.entries.forEach { type ->
                    DropdownMenuItem(
                        text = { Text(type.label) },
                        onClick = {
                            onSortTypeChange(type)
                            onMenuExpandedChange(false)
                        },
                        trailingIcon = { if (type == currentSortType) Icon(Icons.Default.Check, "Выбрано") },
                    )
                }
                // Closes the menu before opening the dialog, so the menu is not still expanded
                // when the dialog goes away.
                DropdownMenuItem(text = { Text("Настройки") }, onClick = {
                    onMenuExpandedChange(false)
                    onSettingsClick()
                })
            }
        },
        colors = colors,
    )
}

@Composable
private fun FabContent(colorScheme: ColorScheme, onAddCard: () -> Unit, isSelectionMode: Boolean) {
    // No add button in selection mode, so a new card cannot be started while cards are selected.
    if (!isSelectionMode) {
        FloatingActionButton(onClick = onAddCard, containerColor = colorScheme.primary, contentColor = colorScheme.onPrimary) {
            Icon(Icons.Default.Add, "Добавить карту")
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ContentBody(
    innerPadding: PaddingValues,
    isSearchVisible: Boolean,
    currentQuery: String,
    isSelectionMode: Boolean,
    onSelectionModeChange: (Boolean) -> Unit,
    selectedCards: Set<Card>,
    onSelectedCardsChange: (Set<Card>) -> Unit,
    filteredCards: List<Card>,
    colorScheme: ColorScheme,
    onCardClick: (Card) -> Unit,
) {
    // The not-found message appears only when an open search has a non-blank query; in any other
    // case an empty filtered list means no cards are loaded, because hiding search clears the
    // query.
    if (filteredCards.isEmpty()) {
        Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
            Text(if (isSearchVisible && currentQuery.isNotBlank()) "Ничего не найдено" else "Нет карт", color = colorScheme.onSurface)
        }
        return
    }
    // Two fixed columns; each tile keeps its width 1.7 times its height, so tile size follows the
    // screen width.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize().padding(innerPadding),
        contentPadding = PaddingValues(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Items have no key, so tiles are identified by their position in the filtered list.
        items(filteredCards) { card ->
            val selected = card in selectedCards
            val shape = RoundedCornerShape(12.dp)
            // Outside selection mode a tap opens the card, and a long press starts selection with
            // only this card. Inside it, a tap toggles the card in or out, and a long press does
            // nothing. Removing the last card keeps the mode on with a count of 0.
            Box(
                modifier = Modifier
                    .aspectRatio(1.7f)
                    .background(Color(card.color), shape)
                    .border(if (selected) 3.dp else 0.dp, if (selected) colorScheme.primary else Color.Transparent, shape)
                    .combinedClickable(
                        onClick = {
                            if (!isSelectionMode) onCardClick(card)
                            else onSelectedCardsChange(if (selected) selectedCards - card else selectedCards + card)
                        },
                        onLongClick = {
                            if (!isSelectionMode) {
                                onSelectionModeChange(true)
                                onSelectedCardsChange(setOf(card))
                            }
                        },
                    )
                    .padding(12.dp),
            ) {
                // The text colour follows the tile's brightness via isColorDark.
                Text(
                    card.name,
                    color = if (isColorDark(card.color)) MainTextWhite else CardTextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Sample cards with no-op callbacks for the preview; the second name starts with Ё, which
 * exercises normalize when searching.
 */
@Composable
private fun PreviewContent() {
    MainScreen(
        cards = listOf(
            Card("Пятёрочка", "4600000000008", color = 0xFFFF4444.toInt()),
            Card("Ёлка", "12345678", color = 0xFF4CAF50.toInt()),
            Card("Аптека", "CARD-1", color = 0xFF2196F3.toInt()),
        ),
        currentSortType = SortType.NAME,
        onAddCard = {},
        onCardClick = {},
        onSettingsClick = {},
        onSortTypeChange = {},
        onDeleteCards = {},
    )
}
