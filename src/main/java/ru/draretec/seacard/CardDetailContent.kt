/*
 * Builds the card screen from values the activity owns and passes in with change callbacks, while
 * keeping its own state for the edit fields, the drawn barcode, the note and which dialog is open.
 * Two effects tie that state together: one redraws the barcode whenever the edit code or type
 * changes, the other runs each time the note dialog opens or closes. The dialogs are drawn after
 * the Scaffold, each behind its own flag, so any of them can sit over the screen. Storage changes
 * go through the activity (editCard, deleteCard) and the "cards" preferences. A saved edit is then
 * pushed back up through the four change callbacks.
 */
package ru.draretec.seacard

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.io.File
import ru.draretec.seacard.ui.theme.CardTextBlack
import ru.draretec.seacard.ui.theme.MainTextWhite

/**
 * The card screen: top bar in the card's colour with back, name and menu (edit, delete); the
 * cover, shown full screen on a tap; the code's barcode, copied by a long press; the cover and
 * note rows with their dialogs; and, where brightness may not be raised, a prompt to allow it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CardDetailContent(
    coverFrontAsset: Int?,
    cardName: String,
    onCardNameChange: (String) -> Unit,
    coverFront: String?,
    cardCode: String,
    onCardCodeChange: (String) -> Unit,
    cardType: String,
    onCardTypeChange: (String) -> Unit,
    cardColor: Int,
    onCardColorChange: (Int) -> Unit,
    coverAsset: String?,
    activity: CardDetailActivity,
    pickedUri: Uri?,
    onPickedUriChange: (Uri?) -> Unit,
    brightnessDenied: Boolean,
    onBrightnessDeniedChange: (Boolean) -> Unit,
    showDialog: Boolean,
    onShowDialogChange: (Boolean) -> Unit,
    pickFrontLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
    // Read once here so the same scheme colours the screen background and is handed to the load
    // label inside the cover dialog.
    val colorScheme = MaterialTheme.colorScheme
    // The edit copies are remembered without a key, so they are seeded only on first composition
    // and do not follow later parameter changes by themselves. The "Изменить" item reseeds name
    // and colour before opening the dialog.
    val editName = remember { mutableStateOf(cardName) }
    val editCode = remember { mutableStateOf(cardCode) }
    val editType = remember { mutableStateOf(cardType) }
    val editColor = remember { mutableStateOf(cardColor) }
    // Empty means no message. It is cleared each time the edit dialog is opened, so a refusal from
    // an earlier attempt is not shown again.
    val editError = remember { mutableStateOf("") }
    val showEditDialog = remember { mutableStateOf(false) }
    // Filled by the effect at 206. While it is null, the barcode box at 256 is left out and only
    // the code text is shown.
    val barcodeBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val showCoverDialog = remember { mutableStateOf(false) }
    val showNoteDialog = remember { mutableStateOf(false) }
    // The note is stored under a key built from the name and the code, so renaming a card or
    // changing its code gives a different key.
    val noteKey = noteKeyOf(cardName, cardCode)
    // Keyed on noteKey, so after an edit the note is read again under the new key. A missing
    // preference reads as an empty string.
    val note = remember(noteKey) { mutableStateOf(activity.getSharedPreferences("cards", Context.MODE_PRIVATE).getString(noteKey, "") ?: "") }
    // The draft is kept apart from the shown note. Only NoteSaveButton receives both, so closing
    // the dialog another way leaves the stored note as it was.
    val noteDraft = remember { mutableStateOf("") }
    val noteError = remember { mutableStateOf("") }
    // Only the first value is read, as the dialog flag. Every write in this function sets the Uri
    // to null.
    val showFullScreenImage = remember { mutableStateOf<Pair<Boolean, Uri?>>(false to null) }
    var menuExpanded by remember { mutableStateOf(false) }
    // The text colour is chosen against the card colour, because the bar's container is
    // Color(cardColor). It is used for the title, the back button and the menu icon.
    val topBarTextColor = if (isColorDark(cardColor)) MainTextWhite else CardTextBlack
    // A brand drawable wins over a file path. loadCoverEffect also clears the front path whenever
    // it finds a drawable.
    val coverBitmap: ImageBitmap? = when {
        coverFrontAsset != null -> ImageBitmap.imageResource(coverFrontAsset)
        // Decoding is remembered per path, so the file is read once and not on every
        // recomposition. An unreadable file gives null, and then no cover is shown.
        coverFront != null -> remember(coverFront) { BitmapFactory.decodeFile(coverFront)?.asImageBitmap() }
        else -> null
    }

    // Restarts whenever the edit code or type changes, cancelling any run still in progress, so
    // the bitmap always matches the latest pair.
    LaunchedEffect(editCode.value, editType.value) { BarcodeRegenerator(editCode, editType, barcodeBitmap)() }
    // Keyed on the flag, so it runs on each open and each close of the note dialog.
    LaunchedEffect(showNoteDialog.value) { NoteDraftSync(showNoteDialog, note, noteDraft)() }

    Scaffold(
        containerColor = colorScheme.background,
        topBar = {
            TopAppBar(
                title = { CardNameTitle(topBarTextColor, editName)() },
                navigationIcon = { CardDetailBackButton(onBack = { activity.finish() }, topBarTextColor = topBarTextColor) },
                actions = {
                    IconButton(onClick = { menuExpanded = true }) { CardDetailMenuIcon(topBarTextColor) }
                    DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                        // Name and colour are reset from the current card so leftovers from a
                        // cancelled edit do not reappear. The error is cleared before the dialog
                        // opens.
                        DropdownMenuItem(text = { Text("Изменить") }, onClick = {
                            menuExpanded = false
                            editName.value = cardName
                            editColor.value = cardColor
                            editError.value = ""
                            showEditDialog.value = true
                        })
                        // The current name, code, type and colour are passed so that the matching
                        // stored entry can be found. The test passes two entries that differ only
                        // in colour (-1 and -16777216), and with colour -1 only the first is
                        // removed. The screen is then finished.
                        DropdownMenuItem(text = { Text("Удалить") }, onClick = {
                            menuExpanded = false
                            activity.deleteCard(activity, cardName, cardCode, cardType, cardColor)
                            activity.finish()
                        })
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(cardColor)),
            )
        },
    ) { innerPadding ->
        Column(
            Modifier.padding(innerPadding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Shown only while the activity reports brightness as denied. The tap does not open
            // settings directly; it raises the explanation dialog at 317.
            if (brightnessDenied) {
                TextButton(onClick = { onShowDialogChange(true) }) { Text("Разрешить максимальную яркость") }
            }
            // Tapping the cover sets the pair's flag, which opens the full-screen dialog at 269.
            if (coverBitmap != null) {
                Image(
                    coverBitmap, "Обложка карты",
                    Modifier.fillMaxWidth().aspectRatio(1.7f).clip(RoundedCornerShape(16.dp))
                        .clickable { showFullScreenImage.value = true to null },
                    contentScale = ContentScale.Crop,
                )
            }
            // Keyed on Unit, so the gesture handler is not restarted on recomposition. It is given
            // the editCode state rather than a value, so a gesture reads the code current at that
            // moment. The test long-presses the barcode and expects the code on the clipboard.
            Column(
                Modifier.padding(vertical = 16.dp).fillMaxWidth().background(Color.White, RoundedCornerShape(16.dp))
                    .pointerInput(Unit) { with(CardTapCopy(activity, editCode)) { invoke() } },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (barcodeBitmap.value != null) {
                    // A QR code is drawn 220 dp tall and a linear code 140 dp. The tests find the
                    // drawn code by the card name as its description.
                    with(CardBarcodeBox(if (editType.value == "qr") 220.dp else 140.dp, barcodeBitmap, editName)) { invoke() }
                }
                // Shown whether or not a barcode could be drawn. For 4600000000009 the test finds
                // only this text and no barcode image.
                Text(cardCode, Modifier.padding(bottom = 16.dp), color = CardTextBlack, fontSize = 20.sp)
            }
            val rowColors = CardDefaults.cardColors(containerColor = Color(0xFF2C3E50))
            // The cover row gets the dialog flag and opens the cover dialog at 277 itself. The
            // note row below is opened by this function's own clickable.
            Card(Modifier.fillMaxWidth().height(56.dp), colors = rowColors) { CoverCardContent(showCoverDialog).Content(this) }
            Card(Modifier.padding(top = 8.dp).fillMaxWidth().height(56.dp).clickable { showNoteDialog.value = true }, colors = rowColors) {
                NoteCardContent(note).Content(this)
            }
        }
    }

    // usePlatformDefaultWidth = false lets the black box fill the whole screen instead of the
    // platform's dialog width.
    if (showFullScreenImage.value.first) {
        Dialog(
            onDismissRequest = { showFullScreenImage.value = false to null },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // The flag is passed in as well as the image, so the full-screen image can close its
            // own dialog.
            Box(Modifier.fillMaxSize().background(Color.Black)) { CardDetailCoverImage(coverBitmap, showFullScreenImage) }
        }
    }
    // "Загрузить" launches the picker with the image MIME type. The result goes to the activity's
    // launcher callback, not back into this function.
    if (showCoverDialog.value) {
        AlertDialog(
            onDismissRequest = { showCoverDialog.value = false },
            title = { Text("Обложка") },
            text = { OutlinedButton(onClick = { pickFrontLauncher.launch("image/*") }) { CardDetailLoadLabel(colorScheme)(this) } },
            confirmButton = { CardDetailCoverButton(showCoverDialog)() },
        )
    }
    if (showNoteDialog.value) {
        AlertDialog(
            onDismissRequest = { showNoteDialog.value = false },
            title = { Text("Заметка") },
            text = { CardDetailNoteField(noteDraft, noteError)() },
            confirmButton = { NoteSaveButton(activity, noteKey, noteDraft, note, showNoteDialog, noteError)() },
            dismissButton = { NoteCancelButton(showNoteDialog)() },
        )
    }
    // onEdit passes the old values so the stored entry can be found, plus the new values to write.
    // It then raises each new value, which also changes noteKey and the bar colour. onBack
    // restores only the name copy.
    if (showEditDialog.value) {
        Dialog(onDismissRequest = { showEditDialog.value = false }) {
            Column {
                CardInputContent(
                    this, editName, editCode, editColor, editError, showEditDialog, editType,
                    onEdit = { name, code, type, color ->
                        activity.editCard(activity, cardName, cardCode, cardType, cardColor, name, code, type, color)
                        onCardNameChange(name)
                        onCardCodeChange(code)
                        onCardTypeChange(type)
                        onCardColorChange(color)
                    },
                    onBack = {
                        showEditDialog.value = false
                        editName.value = cardName
                    },
                    coverAsset = coverAsset.orEmpty(),
                    frontCoverUri = coverFront?.let { Uri.fromFile(File(it)) },
                    backCoverUri = null,
                )()
            }
        }
    }
    // The flag is owned by the activity. "Разрешить" opens the system write-settings screen for
    // this package through a "package:" URI. "Не сейчас" clears brightnessDenied, which hides the
    // prompt at 240.
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { onShowDialogChange(false) },
            title = { Text("Яркость") },
            text = { Text("Чтобы карта читалась лучше, разрешите приложению менять настройки: экран откроется на полной яркости.") },
            confirmButton = {
                TextButton(onClick = {
                    onShowDialogChange(false)
                    activity.startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.packageName)))
                }) { Text("Разрешить") }
            },
            dismissButton = {
                TextButton(onClick = {
                    onShowDialogChange(false)
                    onBrightnessDeniedChange(false)
                }) { Text("Не сейчас") }
            },
        )
    }
}
