/*
 * Builds the app's Material theme and wraps Compose content in it. The palette is chosen from the
 * darkTheme flag, which defaults to the system setting, while the typography and shapes are the
 * same for both modes. All three are passed to MaterialTheme so that the content reads them
 * through it.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.torritor.FileLogger

@Composable
fun TorritorTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {
    // Runs on each composition of this function, so the flag is logged again on every
    // recomposition.
    FileLogger.logInfo("isDarkTheme: $darkTheme")

    val colors = if (darkTheme) {
        // No secondaryVariant is given here, so the dark palette keeps the darkColors default for
        // it, unlike the light palette below.
        darkColors(
            primary = Color(0xFF999999),
            primaryVariant = Color(0xFF330033),
            secondary = Color(0xFFB99342),
            surface = Color(0xFF000000),
            background = Color(0xFF000000),
            onPrimary = Color(0xFFFFFFFF)
        )
    } else {
        lightColors(
            primary = Color(0xFF223660),
            primaryVariant = Color(0xFF602D22),
            secondary = Color(0xFF310D20),
            secondaryVariant = Color(0xFF225560),
            surface = Color(0xFFFFFFFF),
            background = Color(0xFFFFFFFF),
            onPrimary = Color(0xFFFFFFFF)
        )
    }

    // Only body1 is set; every other text style keeps the Typography defaults.
    val typography = Typography(
        body1 = TextStyle(
            fontWeight = FontWeight.Normal,
            fontSize = 16.sp,
            fontFamily = FontFamily.Default
        )
    )

    // Small and medium components get 4 dp rounded corners, and large ones get square corners.
    val shapes = Shapes(
        small = RoundedCornerShape(4.dp),
        medium = RoundedCornerShape(4.dp),
        large = RoundedCornerShape(0.dp)
    )

    MaterialTheme(
        colors = colors,
        typography = typography,
        shapes = shapes,
        content = content
    )
}
