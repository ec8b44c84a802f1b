package com.example.castatech

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.castatech.stubs.ApiStub
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Shared by the start class and the tests: a fresh API stub per class and MainActivity past the splash. */
@RunWith(RobolectricTestRunner::class)
abstract class StubbedApp {
    @get:Rule val compose = createEmptyComposeRule()
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val api: AuthService get() = AuthService.create()

    companion object {
        const val PASSWORD = "secreta1"
        lateinit var stub: ApiStub

        @BeforeClass @JvmStatic fun startStub() {
            stub = ApiStub()
            System.setProperty("castatech.api.url", stub.url)
            System.setProperty("castatech.download.url", stub.url + "download/")
        }

        @AfterClass @JvmStatic fun stopStub() = stub.stop()
    }

    /** Registers a client through the API and returns its id. */
    fun client(telefono: String): Int = runBlocking {
        api.register("Cliente $telefono", telefono, "$telefono@correo.mx", "Calle $telefono", PASSWORD)
        api.login(telefono, PASSWORD).user!!.id
    }

    /** Stores the session that LoginScreen stores (when [telefono] is given), then starts the app. */
    fun start(telefono: String? = null, password: String = PASSWORD): ActivityScenario<MainActivity> {
        if (telefono != null) runBlocking {
            val user = api.login(telefono, password).user!!
            SessionManager(context).saveSession(user.id, user.nombre, user.rol)
        }
        return ActivityScenario.launch(MainActivity::class.java).also { compose.mainClock.advanceTimeBy(2_000) }
    }

    /** Waits until a node holds [text] (a part of its text). */
    fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
}
