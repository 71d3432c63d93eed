/*
 * Robolectric UI tests for the card screen. Each test seeds "card_list" in the "cards"
 * preferences, then starts CardDetailActivity with the extras a stored card carries. The screen is
 * driven through texts and content descriptions. The tests check stored entries and notes, the
 * clipboard, window brightness, the saved cover file and dialogs. The compose rule starts empty
 * because ActivityScenario, not the rule, owns each activity.
 */
package ru.draretec.seacard

import android.app.Activity
import android.app.AppOpsManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Process
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode gives real pixel drawing, compression and decoding, which the crop test
 * reads back pixel by pixel.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CardDetailActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The same preference file the screen reads for card_list and notes, so the seeded values are
     * what the activity sees.
     */
    private val cards = context.getSharedPreferences("cards", Context.MODE_PRIVATE)

    // Started as MainActivity starts it for a stored card.
    private fun open(name: String, code: String, vararg entries: String, coverAsset: String? = null): ActivityScenario<CardDetailActivity> {
        // commit writes synchronously, so the entries are in place before the activity starts.
        // With no entries, an empty set replaces whatever an earlier test left.
        cards.edit().putStringSet("card_list", entries.toSet()).commit()
        // The colour -1 is 0xFFFFFFFF as an Int, the default colour Card uses. A null cover_asset
        // means no brand cover is looked up.
        return ActivityScenario.launch(
            Intent(context, CardDetailActivity::class.java)
                .putExtra("card_name", name)
                .putExtra("card_code", code)
                .putExtra("code_type", "barcode")
                .putExtra("card_color", -1)
                .putExtra("cover_asset", coverAsset)
        )
    }

    private fun stored() = cards.getStringSet("card_list", emptySet())!!

    /**
     * The top-bar menu is found by its "Меню" description, then the item is chosen by its label.
     */
    private fun chooseInMenu(label: String) {
        rule.onNodeWithContentDescription("Меню").performClick()
        rule.onNodeWithText(label).performClick()
    }

    @Test
    fun showsNameAndBarcodeOnlyForARightCheckDigit() {
        // With the EAN weights in isValidBarcodeWithChecksum, the digits before the check digit,
        // read from the right, put 6 at an even index (×3 = 18) and 4 at an odd one, for a sum of
        // 22. (10 − 2) % 10 = 8, so the ...8 code passes and the ...9 code is expected to have no
        // barcode.
        open("Лента", "4600000000008").use {
            rule.onNodeWithText("Лента").assertExists()
            rule.onNodeWithContentDescription("Лента").assertExists()
        }
        open("Лента", "4600000000009").use {
            rule.onNodeWithText("4600000000009").assertExists()
            rule.onAllNodesWithContentDescription("Лента").assertCountEquals(0)
        }
    }

    @Test
    fun fullBrightnessWhereAllowedRestoredOnExitElseAPrompt() {
        val appOps = shadowOf(context.getSystemService(AppOpsManager::class.java))
        // Write-settings is denied through the AppOps shadow, so the screen is expected to show
        // the brightness prompt.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.packageName, AppOpsManager.MODE_ERRORED)
        open("Лента", "1").use { rule.onNodeWithText("Разрешить максимальную яркость").assertExists() }
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
        // Captured so the window can be checked after the scenario is closed.
        lateinit var activity: Activity
        open("Лента", "1").use { scenario ->
            scenario.onActivity { activity = it }
            rule.onNodeWithText("Разрешить максимальную яркость").assertDoesNotExist()
            assertEquals(1f, activity.window.attributes.screenBrightness)
        }
        // After close, the test expects the window brightness to be back at this value.
        assertEquals(128 / 255f, activity.window.attributes.screenBrightness)
    }

    @Test
    fun lettersAndQrCodesAreDrawnToo() {
        // "AB-12" is not all digits, so linearFormat picks CODE_128, and every character is
        // printable ASCII. The QR case uses Cyrillic text and no colour or cover extras.
        open("Аптека", "AB-12").use { rule.onNodeWithContentDescription("Аптека").assertExists() }
        ActivityScenario.launch<CardDetailActivity>(
            Intent(context, CardDetailActivity::class.java).putExtra("card_name", "Кафе").putExtra("card_code", "Код кафе").putExtra("code_type", "qr")
        ).use { rule.onNodeWithContentDescription("Кафе").assertExists() }
    }

    @Test
    fun longPressCopiesTheCode() {
        open("Лента", "4600000000008").use {
            rule.onNodeWithContentDescription("Лента").performTouchInput { longClick() }
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals("4600000000008", clipboard.primaryClip!!.getItemAt(0).text)
        }
    }

    @Test
    fun editStoresNewNameKeepsTimeMovesNoteBlankRefused() {
        cards.edit().putString(noteKeyOf("Старая", "123"), "у кассы").commit()
        // "junk" has no pipe, so Card.parse gives null for it. The test expects such entries to be
        // left as they are.
        open("Старая", "123", "Старая|123|barcode|777", "junk").use {
            chooseInMenu("Изменить")
            // A cleared name is refused with the message below, and nothing is written.
            rule.onNodeWithText("Название карты").performTextClearance()
            rule.onNodeWithText("Сохранить карту").performClick()
            rule.onNodeWithText("Заполните имя карты").assertExists()
            rule.onNodeWithText("Название карты").performTextInput("Новая")
            rule.onNodeWithText("Сохранить карту").performClick()
            // The time field 777 is expected to survive the rename, and the unparseable entry to
            // stay untouched.
            assertEquals(setOf("Новая|123|barcode|777", "junk"), stored())
            // The note seeded under the old name's key is expected under the new key and on
            // screen.
            assertEquals("у кассы", cards.getString(noteKeyOf("Новая", "123"), null))
            rule.onNodeWithText("у кассы").assertExists()
        }
    }

    @Test
    fun deleteRemovesTheEntryAndCloses() {
        lateinit var activity: Activity
        // The scenario is not closed here because deleting finishes the activity. The two entries
        // differ only in colour, and only the -1 one matches the extras.
        open("Лента", "1", "Лента|1|barcode|5|0|-1", "Лента|1|barcode|6|0|-16777216", "junk").onActivity { activity = it }
        chooseInMenu("Удалить")
        assertEquals(setOf("Лента|1|barcode|6|0|-16777216", "junk"), stored())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noteOfOver100CharactersRefusedGoodOneStored() {
        open("Лента", "1", "Лента|1").use {
            rule.onNodeWithText("Заметки").performClick()
            // Input longer than 100 characters is expected to be refused outright, so the field
            // stays without it.
            rule.onNodeWithText("Заметка (необязательно)").performTextInput("x".repeat(101))
            rule.onNodeWithText("x".repeat(101)).assertDoesNotExist()
            rule.onNodeWithText("Заметка (необязательно)").performTextInput("Скидка по средам")
            rule.onNodeWithText("Сохранить").performClick()
            assertEquals("Скидка по средам", cards.getString(noteKeyOf("Лента", "1"), null))
            rule.onNodeWithText("Скидка по средам").assertExists()
        }
    }

    @Test
    fun pickedImageIsCroppedSavedAndStored() {
        val picked = File(context.cacheDir, "picked.png")
        // Blue with a red top band, so the crop shows where the frame was moved.
        val image = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        Canvas(image).drawRect(0f, 0f, 400f, 100f, Paint().apply { color = Color.RED })
        picked.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        open("Лента", "1", "Лента|1").use { scenario ->
            rule.onNodeWithText("Обложка").performClick()
            rule.onNodeWithText("Загрузить").performClick()
            scenario.onActivity {
                // The picker is launched as an activity for result with ACTION_GET_CONTENT. The
                // picked file is fed back as its result.
                val request = shadowOf(it).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
                shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            }
            // In ImageCropDialog the frame width is min(400, 600 × ratio) = 400, and its height is
            // 400 / ratio, which truncates to 235 for a ratio of 1.7 (235.29). The frame starts
            // centred at y ≈ 182. Swiping up is clamped at 0, so the frame then covers the red
            // band.
            rule.onNodeWithContentDescription("Изображение").performTouchInput { swipeUp() }
            rule.onNodeWithText("Обрезать").performClick()
            // The test expects the saved path under a key made from "cover_front_" plus the name
            // and code.
            val path = cards.getString("cover_front_Лента_1", null)!!
            val saved = BitmapFactory.decodeFile(path)
            assertEquals(400, saved.width)
            assertEquals(235, saved.height)
            assertTrue(Color.red(saved.getPixel(200, 40)) > 200)
            assertTrue(Color.blue(saved.getPixel(200, 200)) > 200)
            assertTrue(path.endsWith(".webp"))
        }
    }

    @Test
    fun brandCoverShowsAndOpensFullScreen() {
        // loadCoverEffect turns "5zvezd.webp" into the drawable name cover_5zvezd. A brand cover
        // is therefore shown without any file.
        open("Пять звезд", "1", "Пять звезд|1", coverAsset = "5zvezd.webp").use {
            rule.onAllNodes(isDialog()).assertCountEquals(0)
            // Tapping the cover is expected to open the full-screen dialog, where before there was
            // none.
            rule.onNodeWithContentDescription("Обложка карты").performClick()
            rule.onNode(isDialog()).assertExists()
        }
    }
}
