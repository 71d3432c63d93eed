/*
 * Shows a full-screen, zoomable card image, either the given cover bitmap or one obtained from the
 * uri in shared state. The caller owns showFullScreenImage, and only its uri half is read here.
 * Pinch and drag gestures build up scale and offset, which are applied at draw time, and a double
 * tap resets both.
 */
package ru.draretec.seacard

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale

@Composable
internal fun CardDetailCoverImage(
    coverBitmap: ImageBitmap?,
    showFullScreenImage: MutableState<Pair<Boolean, Uri?>>,
) {
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        val uri = showFullScreenImage.value.second
        // An image picked by uri replaces the cover; if it can't be decoded nothing is shown
        val finalBitmap = if (uri != null) rememberBitmapFromUri(uri)?.asImageBitmap() else coverBitmap
        if (finalBitmap != null) {
            // Remembered inside the branch, so zoom survives recomposition but restarts at 1 and
            // zero once no bitmap is shown and one appears again.
            var scale by remember { mutableStateOf(1f) }
            var offset by remember { mutableStateOf(Offset.Zero) }

            Box(
                modifier = Modifier
                    .fillMaxWidth(0.98f)
                    .fillMaxHeight(0.98f)
                    .pointerInput(Unit) {
                        // Zoom multiplies and pan adds with no limits, so pinches of 2x then 1.5x
                        // give scale 3; centroid and rotation are ignored.
                        detectTransformGestures { _, pan, zoom, _ ->
                            scale *= zoom
                            offset += pan
                        }
                    }
                    .pointerInput(Unit) {
                        // Runs in its own pointerInput beside the transform detector; a double tap
                        // returns the image to its fitted size and position.
                        detectTapGestures(onDoubleTap = {
                            scale = 1f
                            offset = Offset.Zero
                        })
                    },
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    bitmap = finalBitmap,
                    contentDescription = null,
                    modifier = Modifier
                        .graphicsLayer(
                            scaleX = scale,
                            scaleY = scale,
                            translationX = offset.x,
                            translationY = offset.y,
                        )
                        .fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
