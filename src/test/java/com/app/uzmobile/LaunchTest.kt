/*
 * Launches the app the way the launcher does and checks where it lands: without a stored login the
 * language choice opens, and after signIn the home screen opens.
 */
package com.app.uzmobile

import android.graphics.Bitmap
import android.graphics.Canvas
import com.app.uzmobile.screen.landing.LandingActivity
import com.app.uzmobile.screen.language.LanguageActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: the Application from the manifest, then the launcher activity, and a PNG of what opened. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest : AppTest() {

    @Test
    fun withoutLoginOpensLanguageChoice() {
        build(LaunchActivity::class.java).setup()
        val screen = opened<LanguageActivity>()
        // The running Application must be AppDelegate, the class the manifest names.
        assertTrue(app is AppDelegate)
        val view = screen.window.decorView
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // render real pixels, which are saved as a PNG under target.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun withLoginOpensHome() {
        signIn()
        build(LaunchActivity::class.java).setup()
        opened<LandingActivity>()
    }
}
