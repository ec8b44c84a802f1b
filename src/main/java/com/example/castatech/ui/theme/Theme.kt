/*
 * Defines the app's dark Material 3 palette and its theme wrapper: CastatechTheme applies
 * CastaColors and puts the content inside a full-screen Surface painted CastaDark.
 */
package com.example.castatech.ui.theme

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

val CastaCyan = Color(0xFF00C2D1)
val CastaDark = Color(0xFF0B1426)
val CastaMuted = Color(0xFF8A9BB5)

/**
 * Colour roles not named here keep darkColorScheme's defaults; background and surface share
 * CastaDark, while surfaceContainerHighest gets its own value.
 */
private val CastaColors = darkColorScheme(
    primary = CastaCyan,
    onPrimary = CastaDark,
    background = CastaDark,
    surface = CastaDark,
    surfaceContainerHighest = Color(0xFF1A2744)
)

@Composable
fun CastatechTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = CastaColors) {
        Surface(modifier = Modifier.fillMaxSize(), color = CastaDark, content = content)
    }
}
