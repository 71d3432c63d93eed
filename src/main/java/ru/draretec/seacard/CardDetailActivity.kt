/*
 * Shows one stored card and lets it be edited or deleted. onCreate reads the card from the
 * launching intent and, when the app may write system settings, raises the window brightness to
 * full. It then builds Compose state that CardDetailContent reads and changes through callbacks. A
 * picked image goes through a crop dialog, is saved as a WebP file, and its path is stored in the
 * "cards" preferences under a key made from the card's name and code. deleteCard and editCard
 * rewrite the pipe-separated "card_list" string set in those same preferences, and onDestroy puts
 * the window brightness back.
 */
package ru.draretec.seacard

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.edit
import java.io.File
import ru.draretec.seacard.ui.theme.SeaCardTheme

class CardDetailActivity : ComponentActivity() {
    /**
     * Brightness restored in onDestroy, on the 0 to 1 scale of the window's screenBrightness; the
     * 0.5 start value is never applied, because the restore runs only with permission.
     */
    private var originalBrightness: Float = 0.5f
    /**
     * Set in onCreate from Settings.System.canWrite; both the raise to full brightness and the
     * later restore are skipped when it is false.
     */
    private var hasBrightnessPermission = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cardName = intent.getStringExtra("card_name") ?: ""
        val cardCode = intent.getStringExtra("card_code") ?: ""
        // A missing code type falls back to "barcode", while a missing name or code becomes an
        // empty string.
        val codeType = intent.getStringExtra("code_type") ?: "barcode"
        // 0xFFFFFFFF.toInt() is -1, opaque white in ARGB, used when no color extra was passed.
        val cardColor = intent.getIntExtra("card_color", 0xFFFFFFFF.toInt())
        val coverAsset = intent.getStringExtra("cover_asset")

        hasBrightnessPermission = Settings.System.canWrite(this)
        if (hasBrightnessPermission) {
            // The system value runs 0 to 255 and 128 is the fallback when it is unset; dividing by
            // 255 gives, for example, 128 / 255 ≈ 0.50 and 255 / 255 = 1.0.
            originalBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255f
            // setBrightness changes only this window's attributes, not the system setting, so the
            // value read above is left in place.
            setBrightness(1f)
        }

        setContent {
            // State
            var nameState by remember { mutableStateOf(cardName) }
            var codeState by remember { mutableStateOf(cardCode) }
            var typeState by remember { mutableStateOf(codeType) }
            var colorState by remember { mutableStateOf(cardColor) }
            // The cover path key is built from the card's name and code; editCard moves it to the
            // new name and code, and a cropped cover is saved under the current ones.
            var coverFront by remember { mutableStateOf(getSharedPreferences("cards", MODE_PRIVATE).getString(coverKeyOf(cardName, cardCode), null)) }
            // Starts null and is filled only through the setter handed to loadCoverEffect.
            var coverFrontAsset by remember { mutableStateOf<Int?>(null) }
            // The dark theme flag is read once, when this state is first remembered.
            var darkTheme by remember { mutableStateOf(loadThemePref(this)) }
            // Starts true exactly when canWrite was false and is passed on as brightnessDenied.
            var needPermission by remember { mutableStateOf(!hasBrightnessPermission) }
            var showDialog by remember { mutableStateOf(false) }
            var pickedUri by remember { mutableStateOf<Uri?>(null) }

            // Cropper state
            var pendingCoverFront by remember { mutableStateOf<Uri?>(null) }
            var showCropFrontDialog by remember { mutableStateOf(false) }
            // GetContent gives null when the user backs out, so only a real uri opens the crop
            // dialog.
            val pickFrontLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                if (uri != null) { pendingCoverFront = uri; showCropFrontDialog = true }
            }

            // Load cover
            LaunchedEffect(coverFront, coverAsset, nameState, codeState) {
                // The effect restarts whenever the stored path, the asset, or the edited name or
                // code changes. It gets setters so it can update coverFrontAsset and coverFront.
                loadCoverEffect(coverAsset, this@CardDetailActivity, { coverFrontAsset = it }, { coverFront = it })
            }
            // Яркость
            LaunchedEffect(Unit) { applyBrightnessEffect(hasBrightnessPermission) }

            SeaCardTheme(darkTheme = darkTheme) {
                CardDetailContent(
                    coverFrontAsset = coverFrontAsset,
                    cardName = nameState,
                    onCardNameChange = { nameState = it },
                    coverFront = coverFront,
                    cardCode = codeState,
                    onCardCodeChange = { codeState = it },
                    cardType = typeState,
                    onCardTypeChange = { typeState = it },
                    cardColor = colorState,
                    onCardColorChange = { colorState = it },
                    coverAsset = coverAsset,
                    activity = this@CardDetailActivity,
                    pickedUri = pickedUri,
                    onPickedUriChange = { pickedUri = it },
                    brightnessDenied = needPermission,
                    onBrightnessDeniedChange = { needPermission = it },
                    showDialog = showDialog,
                    onShowDialogChange = { showDialog = it },
                    pickFrontLauncher = pickFrontLauncher
                )
            }

            // Cropper dialog
            if (showCropFrontDialog && pendingCoverFront != null) {
                // The dialog shows only while both the flag and the uri are set, and both
                // onCropped and onCancel clear both of them.
                ImageCropDialog(
                    imageUri = pendingCoverFront!!,
                    aspectRatio = 1.7f,
                    onCropped = { croppedBitmap: Bitmap ->
                        val prevFront = coverFront
                        if (prevFront != null) { try { File(prevFront).delete() } catch (e: Exception) { } }
                        val now = System.currentTimeMillis(); val fileName = "front_${nameState}_$now.webp"
                        val pathFront = saveBitmapAsWebp(this, croppedBitmap, fileName)
                        if (pathFront != null) {
                            // The key uses the edited nameState and codeState, so name Shop with
                            // code 123 stores under "cover_front_Shop_123".
                            getSharedPreferences("cards", MODE_PRIVATE).edit { putString(coverKeyOf(nameState, codeState), pathFront) }
                            coverFront = pathFront
                        }
                        showCropFrontDialog = false
                        pendingCoverFront = null
                    },
                    onCancel = { showCropFrontDialog = false; pendingCoverFront = null }
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Вернуть исходное значение яркости при выходе
        if (hasBrightnessPermission) {
            // Restores the window value saved in onCreate.
            setBrightness(originalBrightness)
        }
    }

    internal fun setBrightness(value: Float) {
        try {
            val lp = window.attributes
            // The value is clamped, so 0 becomes 0.01 and 1.3 becomes 1. The assignment back to
            // window.attributes is what makes the window apply the change.
            lp.screenBrightness = value.coerceIn(0.01f, 1f)
            window.attributes = lp
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the first matching entry from "card_list". Name and code must match, the type must
     * match when the entry has a third field, and the color must match when it has a sixth.
     */
    internal fun deleteCard(context: Context, name: String, code: String, type: String, color: Int) {
        val prefs = context.getSharedPreferences("cards", MODE_PRIVATE)
        // A copy is taken because the set returned by getStringSet must not be modified in place.
        val set = prefs.getStringSet("card_list", emptySet())?.toMutableSet() ?: mutableSetOf()
        // For example, "Shop|123|qr" matches name Shop, code 123 and type qr with any color, while
        // a six-field entry also needs its color field to parse to the same Int.
        val toRemove = set.find { entry ->
            val parts = entry.split("|")
            // An entry with no pipe splits into one part and matches nothing.
            if (parts.size < 2 || parts[0] != name || parts[1] != code) false
            else if (parts.size >= 3 && parts[2] != type) false
            else if (parts.size >= 6) parts[5].toIntOrNull() == color
            else true
        }
        if (toRemove != null) {
            set.remove(toRemove)
        }
        // The set is written back even when nothing matched.
        prefs.edit { putStringSet("card_list", set) }
    }

    /**
     * Uses the same matching as deleteCard and replaces the found entry with one that carries the
     * new name, code, type and color. It also moves the cover and note keys.
     */
    internal fun editCard(context: Context, oldName: String, oldCode: String, oldType: String, oldColor: Int, newName: String, newCode: String, newType: String, newColor: Int) {
        val prefs = context.getSharedPreferences("cards", MODE_PRIVATE)
        val set = prefs.getStringSet("card_list", emptySet())?.toMutableSet() ?: mutableSetOf()
        val toRemove = set.find { entry ->
            val parts = entry.split("|")
            if (parts.size < 2 || parts[0] != oldName || parts[1] != oldCode) false
            else if (parts.size >= 3 && parts[2] != oldType) false
            else if (parts.size >= 6) parts[5].toIntOrNull() == oldColor
            else true
        }
        if (toRemove != null) {
            set.remove(toRemove)
            // The old entry is split again so its time, count and cover path can be carried over.
            val parts = toRemove.split("|")
            // parts: [name, code, type, time, count, color, frontPath]
            val frontPath = parts.getOrNull(6)
            val entry = if (frontPath != null) {
                // Безусловно сохраняем все поля
                val time = parts.getOrNull(3) ?: System.currentTimeMillis()
                val count = parts.getOrNull(4) ?: 0
                "$newName|$newCode|$newType|$time|$count|$newColor|$frontPath"
            } else {
                // Without a front path, the entry keeps its old width and its time.
                when {
                    // Each width keeps its own fields, for example "Shop|123|qr|t" becomes
                    // "New|456|ean|t" with the old time t.
                    parts.size == 2 -> "$newName|$newCode"
                    parts.size == 3 -> "$newName|$newCode|$newType"
                    parts.size == 4 -> "$newName|$newCode|$newType|${parts[3]}"
                    parts.size == 5 -> "$newName|$newCode|$newType|${parts[3]}|${parts[4]}"
                    // A six-field entry keeps time and count but takes the new color.
                    parts.size == 6 -> "$newName|$newCode|$newType|${parts[3]}|${parts[4]}|$newColor"
                    else -> "$newName|$newCode|$newType|${System.currentTimeMillis()}|0|$newColor"
                }
            }
            // The replacement is added to the same copy from which the old entry was removed, so
            // one edit of one card leaves one entry.
            set.add(entry)
            // Writing happens only when an old entry was found, so an unmatched edit stores
            // nothing. The cover and the note follow the card to its new name and code.
            val cover = prefs.getString(coverKeyOf(oldName, oldCode), null)
            val note = prefs.getString(noteKeyOf(oldName, oldCode), null)
            // The set update and the key moves are written in one edit block.
            prefs.edit {
                putStringSet("card_list", set)
                remove(coverKeyOf(oldName, oldCode))
                remove(noteKeyOf(oldName, oldCode))
                cover?.let { putString(coverKeyOf(newName, newCode), it) }
                note?.let { putString(noteKeyOf(newName, newCode), it) }
            }
        }
    }

    private fun loadThemePref(context: Context): Boolean {
        // Reads the "settings" file, where an unset flag means dark theme.
        return context.getSharedPreferences("settings", MODE_PRIVATE).getBoolean("dark_theme", true)
    }
}

/** The "cards" preference key of a card's cover path. */
internal fun coverKeyOf(name: String, code: String) = "cover_front_${name}_$code"

/** The "cards" preference key of a card's note. */
internal fun noteKeyOf(name: String, code: String) = "note_${name}_$code"
