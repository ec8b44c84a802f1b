package com.example.castatech

import android.content.Context
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.castatech.stubs.ApiStub
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Shared by the start class and the tests: a fresh API stub per class and MainActivity past the splash. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h1200dp")
abstract class StubbedApp {
    // Effects run on a StandardTestDispatcher driven from the main thread, as the app's dispatcher does
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val api: AuthService get() = AuthService.create()

    companion object {
        const val PASSWORD = "secreta1"
        lateinit var stub: ApiStub

        @BeforeClass @JvmStatic fun startStub() {
            stub = ApiStub()
        }

        @AfterClass @JvmStatic fun stopStub() = stub.stop()
    }

    @Before fun pointAtStub() {
        System.setProperty("castatech.api.url", stub.url)
        System.setProperty("castatech.download.url", stub.url + "download/")
    }

    /** Registers a client through the API and returns its id. */
    fun client(telefono: String): Int = runBlocking {
        api.register("Cliente $telefono", telefono, "$telefono@correo.mx", "Calle $telefono", PASSWORD)
        api.login(telefono, PASSWORD).user!!.id
    }

    /** Stores the session that LoginScreen stores on success. */
    fun signIn(telefono: String, password: String = PASSWORD) = runBlocking {
        val user = api.login(telefono, password).user!!
        SessionManager(context).saveSession(user.id, user.nombre, user.rol)
    }

    /** Starts MainActivity (signed in first when [telefono] is given) and lets the splash pass. */
    fun start(telefono: String? = null, password: String = PASSWORD): ActivityScenario<MainActivity> {
        if (telefono != null) signIn(telefono, password)
        return ActivityScenario.launch(MainActivity::class.java).also { compose.mainClock.advanceTimeBy(2_000) }
    }

    /** Waits until a node holds [text] (a part of its text). */
    fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) {
        waitFor(text)
        compose.onNodeWithText(text).performClick()
    }

    fun fill(vararg fields: Pair<String, String>) =
        fields.forEach { (label, value) -> compose.onNodeWithText(label).performTextReplacement(value) }
}
