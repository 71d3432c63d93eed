package ru.draretec.seacard

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

/**
 * A 13- or 8-digit code of a linear type is drawn as EAN-13 or EAN-8 and must carry the right check
 * digit; other codes are drawn as CODE_128, which takes printable ASCII. A QR code takes any text.
 */
fun isValidBarcodeWithChecksum(code: String, type: String): Boolean {
    // An empty code would otherwise pass the CODE_128 check, because all() holds when there are no
    // characters.
    if (code.isEmpty()) return false
    if (type == "qr") return true
    return when (linearFormat(code)) {
        BarcodeFormat.CODE_128 -> code.all { it in ' '..'~' }
        // EAN weights run 3, 1, 3, ... from the digit before the check digit leftwards.
        else -> {
            val digits = code.map { it - '0' }
            // For 4600000000008 the digits before the check digit, read right to left, are ten
            // zeros, then 6 and 4. The 6 is at an even index (×3) and the 4 at an odd one, so sum
            // = 18 + 4 = 22 and (10 - 2) % 10 = 8, which matches.
            val sum = digits.dropLast(1).reversed().withIndex().sumOf { (i, d) -> if (i % 2 == 0) d * 3 else d }
            (10 - sum % 10) % 10 == digits.last()
        }
    }
}

fun generateQRCode(code: String): Bitmap =
    MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, 512, 512, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")).toBitmap()

fun generateBarcode(code: String, type: String): Bitmap =
    MultiFormatWriter().encode(code, linearFormat(code), 1000, 300).toBitmap()

/**
 * A non-digit is tested first, so an 8-letter code such as "ABCDEFGH" is never taken as EAN-8.
 */
private fun linearFormat(code: String): BarcodeFormat = when {
    code.any { it !in '0'..'9' } -> BarcodeFormat.CODE_128
    code.length == 13 -> BarcodeFormat.EAN_13
    code.length == 8 -> BarcodeFormat.EAN_8
    else -> BarcodeFormat.CODE_128
}

private fun BitMatrix.toBitmap(): Bitmap {
    // Row-major: index i is pixel (i % width, i / width), and a set module is black.
    val pixels = IntArray(width * height) { if (get(it % width, it / width)) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
}
