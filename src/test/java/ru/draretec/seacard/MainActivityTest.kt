/*
 * Robolectric UI tests for the card list. Each test seeds "card_list" and launches MainActivity.
 * It then reads the list's children in their displayed order, drives search, sort, selection,
 * adding, settings and opening a card, and checks the stored set, toasts and the intent that was
 * started.
 */
package ru.draretec.seacard

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The same "cards" preference file MainActivity reads. launch writes it with commit so the
     * entries are present before the activity starts.
     */
    private val cards = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("cards", Context.MODE_PRIVATE)

    private fun launch(vararg entries: String): ActivityScenario<MainActivity> {
        cards.edit().putStringSet("card_list", entries.toSet()).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun stored() = cards.getStringSet("card_list", emptySet())!!

    /**
     * The scrollable list is found as the node with a scroll-to-index action. The texts of each
     * child are joined into one string per row, in display order.
     */
    private fun listed() = rule.onNode(hasScrollToIndexAction()).onChildren().fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    private fun chooseInMenu(label: String) {
        rule.onNodeWithContentDescription("Фильтр").performClick()
        rule.onNodeWithText(label).performClick()
    }

    @Test
    fun listsStoredCardsByNameShortEntriesIncluded() {
        // "а|1" has only name and code, so Card.parse fills the rest with defaults. Names are
        // expected in order regardless of case: а, Б, В.
        launch("Б|2|barcode|1|0|-1", "а|1", "В|3|barcode|2")
        assertEquals(listOf("а", "Б", "В"), listed())
    }

    @Test
    fun searchMatchesIgnoringCaseYoAndApostrophes() {
        // The test expects "ел" to match "Ёлка", with ё taken as е and case ignored, and "ok" to
        // match "O'Key", with the apostrophe ignored.
        launch("Ёлка|1", "Лента|2", "O'Key|3")
        rule.onNodeWithContentDescription("Поиск").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("ел")
        assertEquals(listOf("Ёлка"), listed())
        rule.onNodeWithContentDescription("Очистить").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("ok")
        assertEquals(listOf("O'Key"), listed())
    }

    @Test
    fun eachSortOrder() {
        // Times 300, 200 and 100 give Б, В, А by date, newest first. Counts 1, 5 and 3 give А, В,
        // Б by use, highest first.
        launch("Б|1|barcode|300|1|-1", "А|2|barcode|100|5|-1", "В|3|barcode|200|3|-1")
        chooseInMenu("По дате добавления")
        assertEquals(listOf("Б", "В", "А"), listed())
        chooseInMenu("По использованию")
        assertEquals(listOf("А", "В", "Б"), listed())
        chooseInMenu("По имени")
        assertEquals(listOf("А", "Б", "В"), listed())
    }

    @Test
    fun selectTwoOfThreeAndDeleteThem() {
        val scenario = launch("А|1", "Б|2|barcode|5|0|-1", "В|3|barcode|6|0|-1")
        // A long press starts selection mode, and after that a plain tap adds a card instead of
        // opening it.
        rule.onNodeWithText("А").performTouchInput { longClick() }
        rule.onNodeWithText("Б").performClick()
        rule.onNodeWithText("Выбрано: 2").assertExists()
        rule.onNodeWithContentDescription("Удалить").performClick()
        assertEquals(setOf("В|3|barcode|6|0|-1"), stored())
        assertEquals(listOf("В"), listed())
        // Back leaves selection mode, not the screen.
        rule.onNodeWithText("В").performTouchInput { longClick() }
        rule.onNodeWithText("Выбрано: 1").assertExists()
        // Back is expected to leave selection mode, bringing back the "SeaCard" title, and not to
        // finish the activity.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("SeaCard").assertExists()
        scenario.onActivity { assertFalse(it.isFinishing) }
    }

    @Test
    fun addCardIsStoredAndListedBlankRefused() {
        launch("А|1")
        rule.onNodeWithContentDescription("Добавить карту").performClick()
        rule.onNodeWithText("Название карты").performTextInput("Магнит")
        rule.onNodeWithText("Сохранить карту").performClick()
        // With the code missing, a toast refuses the card and the stored set stays as it was.
        assertEquals("Заполните имя и номер карты", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("А|1"), stored())
        rule.onNodeWithText("Номер карты").performTextInput("777")
        rule.onNodeWithText("Сохранить карту").performClick()
        assertEquals(listOf("А", "Магнит"), listed())
        // The entry is taken apart field by field. The time at index 3 varies, so it is skipped. A
        // null frontPath is left out by listOfNotNull, which leaves count "0" and colour -1 as the
        // last fields.
        val entry = stored().single { it.startsWith("Магнит|") }.split("|")
        assertEquals(listOf("Магнит", "777", "barcode"), entry.take(3))
        assertEquals(listOf("0", "${0xFFFFFFFF.toInt()}"), entry.drop(4))
    }

    @Test
    fun settingsSwitchStoresDarkTheme() {
        launch()
        rule.onNodeWithText("Нет карт").assertExists()
        chooseInMenu("Настройки")
        rule.onNode(isToggleable()).performClick()
        val settings = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("settings", Context.MODE_PRIVATE)
        // The switch is expected to store false, since an unset dark_theme reads as true.
        assertFalse(settings.getBoolean("dark_theme", true))
    }

    @Test
    fun openingStartsCardScreenWithExtrasAndCountsUse() {
        // Opening a card is expected to pass its fields as extras, plus the cover asset the test
        // expects for this name. The stored count is expected to rise from 2 to 3, with every
        // other field kept.
        val scenario = launch("Пять звезд|4600000000008|barcode|5|2|-65536")
        rule.onNodeWithText("Пять звезд").performClick()
        scenario.onActivity {
            val intent = shadowOf(it).nextStartedActivity
            assertEquals(CardDetailActivity::class.java.name, intent.component?.className)
            assertEquals("Пять звезд", intent.getStringExtra("card_name"))
            assertEquals("4600000000008", intent.getStringExtra("card_code"))
            assertEquals("barcode", intent.getStringExtra("code_type"))
            assertEquals(-65536, intent.getIntExtra("card_color", 0))
            assertEquals("5zvezd.webp", intent.getStringExtra("cover_asset"))
        }
        assertEquals(setOf("Пять звезд|4600000000008|barcode|5|3|-65536"), stored())
    }
}
