/*
 * Draws the card's barcode bitmap as an image centred in a padded box that fills the column. The
 * image height and the shared bitmap and name states are fixed at construction. Callers render it
 * by invoking the instance inside a ColumnScope.
 */
package ru.draretec.seacard

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class CardBarcodeBox(
    private val imageHeight: Dp,
    private val barcodeBitmap: MutableState<Bitmap?>,
    private val editName: MutableState<String>
) {

    @Composable
    operator fun ColumnScope.invoke() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp),
            contentAlignment = Alignment.Center
        ) {
            // The bitmap state is read with a non-null assertion, so it must hold a bitmap before
            // this composes or a NullPointerException is thrown. The card name also serves as the
            // image's accessibility description.
            Image(
                bitmap = barcodeBitmap.value!!.asImageBitmap(),
                contentDescription = editName.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(imageHeight)
            )
        }
    }
}
