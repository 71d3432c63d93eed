/*
 * Seeds two stored cards, launches MainActivity, waits for idle, then walks its semantics tree for
 * text and saves the root as a PNG, an order each later step depends on.
 */
package ru.draretec.seacard

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric, its host here: stores two cards, launches MainActivity, prints
 * the texts on its screen and writes target/home.png. Its name keeps it out of the normal test
 * run; the README runs it by name.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val now = System.currentTimeMillis()
        // commit writes synchronously, so both entries exist before the activity launches; each
        // entry joins six fields with |, and toInt turns each Long colour literal into a negative
        // Int.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("cards", Context.MODE_PRIVATE).edit()
            .putStringSet("card_list", setOf("Пятёрочка|4600000000008|barcode|$now|0|${0xFFFF4444.toInt()}", "Ёлка|12345670|barcode|$now|0|${0xFF4CAF50.toInt()}"))
            .commit()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
        // Walks the tree depth-first, a node's own text before its children's, wrapping content
        // descriptions in brackets.
        fun texts(node: SemanticsNode): List<String> = listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(),
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString()?.let { "[$it]" },
        ) + node.children.flatMap(::texts)
        println("Home screen: " + texts(rule.onRoot().fetchSemanticsNode()).joinToString(" | "))
        // The path is relative to the working directory, and outputStream throws if target does
        // not exist.
        File("target/home.png").outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screenshot: target/home.png")
    }
}
