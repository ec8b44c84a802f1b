/*
 * Robolectric UI tests of the admin side, driven through StubbedApp's helpers against the one
 * ApiStub shared by the whole class. Data is seeded directly through AuthService, then the admin
 * signs in, and each test clicks and waits for visible texts. The update tests set the stub's
 * served versionCode before launch. The last one backdates the countdown in SharedPreferences and
 * then drives DownloadManager and the install activity through Robolectric shadows.
 */
package com.example.castatech

import android.app.Application
import android.app.DownloadManager
import android.os.Environment
import androidx.compose.ui.test.onNodeWithText
import com.example.castatech.stubs.ApiStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class AdminJobsTest : StubbedApp() {

    @Test fun adminChangesEstatusAndManagesEquipos() {
        val ana = client("5556000001")
        runBlocking {
            api.createTicket(ana, null, "Sin frío", "El minisplit no enfría")
            api.scheduleAppointment(ana, "Revisión", "Equipo ruidoso", "2027-03-01")
        }
        startAsAdmin()
        waitFor("Panel de Administrador")
        // The count relies on this being the only test in the class that registers a client in the
        // shared stub.
        waitFor("Clientes: 1 · Equipos: 0")
        click("Completada")
        waitFor("Revisión · 2027-03-01 — Completada")
        click("Tickets")
        click("Cerrado")
        waitFor("El minisplit no enfría — Cerrado")
        click("Equipos")
        click("Agregar equipo")
        waitFor("Completa todos los campos")
        fill("Tipo de equipo" to "CCTV", "Nombre asignado" to "Cámara acceso", "Marca" to "Acme", "Modelo" to "X1")
        click("Agregar equipo")
        waitFor("Cámara acceso · CCTV Acme X1 — Activo")
        click("Eliminar")
        waitFor("Equipo eliminado")
        compose.onNodeWithText("Cámara acceso ·", substring = true).assertDoesNotExist()
        click("Cerrar sesión")
        waitFor("Iniciar sesión")
    }

    @Test fun noUpdateDialogWhenServedVersionIsNotNewer() {
        // versionCode is set in every update test because the stub outlives a single test, and an
        // earlier test may have left it at 2.
        stub.versionCode = 1
        startAsAdmin()
        click("Acerca de")
        waitFor("Versión publicada: 2026-12-01 · Última descarga: nunca")
        compose.onNodeWithText("Actualización Disponible").assertDoesNotExist()
    }

    @Test fun newerVersionShowsTheDialogWithItsCountdown() {
        stub.versionCode = 2
        startAsAdmin()
        waitFor("Actualización obligatoria en: 2:00")
    }

    @Test fun afterTheCountdownTheOverlayDownloadsAndInstalls() {
        stub.versionCode = 2
        val prefs = context.getSharedPreferences("update_prefs", 0)
        // Backdating the start by 121 s puts it past the 2:00 countdown checked in the previous
        // test, so the overlay is already due at launch.
        prefs.edit().putLong("timer_started_at", System.currentTimeMillis() - 121_000).commit()
        startAsAdmin()
        val downloads = context.getSystemService(DownloadManager::class.java)!!
        click("Actualizar ahora")
        waitFor("castatech.apk")
        downloads.remove(0) // cancelled from the notification: the button comes back
        click("Actualizar ahora")
        // The first request got id 0 and was removed above, so id 1 is the request made by the
        // second click.
        val request = shadowOf(shadowOf(downloads).getRequest(1))
        // The stub's version.json gives the APK url as https on the same host and port, so http:
        // is swapped to match it.
        assertEquals(stub.url.replace("http:", "https:") + "download/castatech.apk", request.uri.toString())
        File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "lumora_update.apk").writeText("apk")
        request.status = DownloadManager.STATUS_SUCCESSFUL
        val app = shadowOf(context as Application)
        compose.waitUntil(10_000) { app.peekNextStartedActivity()?.type == "application/vnd.android.package-archive" }
        // The install intent is expected to carry a content URI from the app's FileProvider, not a
        // file path.
        assertEquals("com.example.castatech.fileprovider", app.nextStartedActivity.data!!.authority)
        compose.onNodeWithText("Actualizar ahora").assertDoesNotExist()
    }

    private fun startAsAdmin() = start(ApiStub.ADMIN_PHONE, ApiStub.ADMIN_PASSWORD)
}
