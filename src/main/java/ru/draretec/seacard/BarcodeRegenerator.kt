/*
 * Rebuilds the shared barcode bitmap from the edited code and type, using the QR generator only
 * for type "qr".
 */
package ru.draretec.seacard

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

class BarcodeRegenerator(
    private val editCode: MutableState<String>,
    private val editType: MutableState<String>,
    private val barcodeBitmap: MutableState<Bitmap?>,
) {
    suspend operator fun invoke() {
        // Invalid input leaves the previous bitmap in place rather than clearing it.
        if (isValidBarcodeWithChecksum(editCode.value, editType.value)) {
            barcodeBitmap.value = if (editType.value == "qr") {
                generateQRCode(editCode.value)
            } else {
                generateBarcode(editCode.value, editType.value)
            }
        }
    }
}
