package ru.draretec.seacard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import java.io.File

/**
 * Hands on the drawable id of the brand cover for [coverAsset] ("detskij-mir.webp" is
 * R.drawable.cover_detskij_mir), or null. A brand cover takes the place of a loaded front cover.
 */
fun loadCoverEffect(coverAsset: String?, context: Context, onCoverAsset: (Int?) -> Unit, onCoverFront: (String?) -> Unit) {
    // For example, "Detskij-Mir.webp" becomes "cover_detskij_mir".
    val name = coverAsset?.let { "cover_" + it.removeSuffix(".webp").replace('-', '_').lowercase() }
    // getIdentifier returns 0 when there is no such drawable, and that is turned into null.
    val id = name?.let { context.resources.getIdentifier(it, "drawable", context.packageName) }?.takeIf { it != 0 }
    onCoverAsset(id)
    // The front path is cleared only when a brand cover was found. Otherwise a loaded front cover
    // stays.
    if (id != null) onCoverFront(null)
}

/** Full brightness for this window, where the system lets the app write settings. */
fun CardDetailActivity.applyBrightnessEffect(allowed: Boolean) {
    // Nothing changes when writes aren't allowed; the screen's prompt covers that case.
    if (allowed) setBrightness(1f)
}

/** Saves [bitmap] as WebP in the app's files dir; the file's path, or null when it can't be written. */
fun saveBitmapAsWebp(context: Context, bitmap: Bitmap, fileName: String): String? = try {
    val file = File(context.filesDir, fileName)
    @Suppress("DEPRECATION")
    val format = if (Build.VERSION.SDK_INT >= 30) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP
    // Quality runs 0–100. At 90 the cover stays sharp while the file shrinks.
    file.outputStream().use { bitmap.compress(format, 90, it) }
    file.absolutePath
} catch (e: Exception) {
    null
}

/** The image behind [uri], decoded once per uri; null when it can't be read. */
@Composable
fun rememberBitmapFromUri(uri: Uri): Bitmap? {
    val context = LocalContext.current
    return remember(uri) {
        try {
            // openInputStream may return null, and decodeStream gives null for data it can't
            // decode. Either way there is no bitmap.
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }
}

fun copyToClipboard(context: Context, code: MutableState<String>) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // "Номер карты" is only the clip's label. The copied text is the code itself.
    clipboard.setPrimaryClip(ClipData.newPlainText("Номер карты", code.value))
    Toast.makeText(context, "Номер скопирован", Toast.LENGTH_SHORT).show()
}

/**
 * Shows the picked image under a frame of [aspectRatio], as large as fits, that the user drags into
 * place; confirming hands on the framed part of the image at full resolution.
 */
@Composable
fun ImageCropDialog(imageUri: Uri, aspectRatio: Float, onCropped: (Bitmap) -> Unit, onCancel: () -> Unit) {
    val bitmap = rememberBitmapFromUri(imageUri)
    Dialog(onDismissRequest = onCancel) {
        Column(Modifier.background(Color.Black).padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            if (bitmap == null) {
                Text("Не удалось открыть изображение", color = Color.White)
                TextButton(onClick = onCancel) { Text("Отмена", color = Color.White) }
            } else {
                // The frame in image pixels; viewScale is screen pixels per image pixel.
                val frameWidth = minOf(bitmap.width.toFloat(), bitmap.height * aspectRatio)
                val frameHeight = frameWidth / aspectRatio
                var frame by remember { mutableStateOf(Offset((bitmap.width - frameWidth) / 2, (bitmap.height - frameHeight) / 2)) }
                // This stays 1f until the first layout reports the shown width.
                var viewScale by remember { mutableFloatStateOf(1f) }
                Box(
                    // A tall image shrinks to leave room for the buttons.
                    Modifier.weight(1f, fill = false)
                        .aspectRatio(bitmap.width.toFloat() / bitmap.height)
                        .onSizeChanged { viewScale = it.width / bitmap.width.toFloat() }
                        .pointerInput(bitmap) {
                            // Drag deltas are in screen pixels. Dividing by viewScale turns them
                            // into image pixels, and the clamp keeps the frame inside the image.
                            detectDragGestures { change, drag ->
                                change.consume()
                                frame = Offset(
                                    (frame.x + drag.x / viewScale).coerceIn(0f, bitmap.width - frameWidth),
                                    (frame.y + drag.y / viewScale).coerceIn(0f, bitmap.height - frameHeight),
                                )
                            }
                        },
                ) {
                    Image(bitmap.asImageBitmap(), "Изображение", Modifier.fillMaxSize())
                    Canvas(Modifier.fillMaxSize()) {
                        // The frame is kept in image pixels and scaled back to screen pixels only
                        // for drawing.
                        drawRect(Color.White, frame * viewScale, Size(frameWidth, frameHeight) * viewScale, style = Stroke(3.dp.toPx()))
                    }
                }
                Row {
                    TextButton(onClick = onCancel) { Text("Отмена", color = Color.White) }
                    TextButton(onClick = {
                        onCropped(Bitmap.createBitmap(bitmap, frame.x.toInt(), frame.y.toInt(), frameWidth.toInt(), frameHeight.toInt()))
                    }) { Text("Обрезать", color = Color.White) }
                }
            }
        }
    }
}

/** The note field's trailing clear button. */
fun CardDetailNoteTrailingIcon(noteDraft: MutableState<String>): @Composable () -> Unit = { NoteClearButton(noteDraft)() }

@Composable
fun NoteSaveLabel() = Text("Сохранить")

@Composable
fun NoteCancelLabel() = Text("Отмена")

@Composable
fun NoteClearIcon() = ClearIcon(MaterialTheme.colorScheme)
