/*
 * Launches the app past the splash, dumps its texts, then draws the decor view into a bitmap on
 * the activity's thread; NATIVE graphics mode makes that draw produce real pixels.
 */
package com.example.castatech

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start, not a test: the API stub, MainActivity under Robolectric, the texts on screen and target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : StubbedApp() {
    @Test fun run() {
        val scenario = start()
        waitFor("Iniciar sesión")
        // useUnmergedTree lists the texts of child nodes separately instead of merged into their
        // parents.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println("SCREEN: $it") }
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The relative path resolves against the test's working directory; PNG ignores the
            // quality value and is always lossless.
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
