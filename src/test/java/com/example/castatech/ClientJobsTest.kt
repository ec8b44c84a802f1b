/*
 * Robolectric tests of the client side: splash and login, registration, the dashboard tabs, the
 * About landing page with its WhatsApp link, and TicketWorker. Each test seeds data through
 * AuthService against the class-wide ApiStub, using its own phone numbers so that tests sharing
 * the stub don't see each other's rows. It then drives MainActivity by the texts on screen. The
 * worker test calls doWork directly with hand-built WorkerParameters and reads the notifications
 * from the shadow NotificationManager.
 */
package com.example.castatech

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkManager
import androidx.work.DefaultWorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID
import java.util.concurrent.Executors

class ClientJobsTest : StubbedApp() {

    @Test fun startShowsSplashThenLogin() {
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("CastaTech")
        // The activity is launched without StubbedApp.start, so the splash text is seen first and
        // the 2 s clock advance lets login replace it.
        compose.mainClock.advanceTimeBy(2_000)
        waitFor("Iniciar sesión")
    }

    @Test fun registerLogInAndLogOut() {
        start()
        click("¿No tienes cuenta? Regístrate")
        click("Registrarme")
        waitFor("Completa todos los campos")
        fill("Nombre" to "Ana Ruiz", "Teléfono" to "5552000002", "Correo" to "ana@correo.mx", "Dirección" to "Calle 2", "Contraseña" to PASSWORD)
        click("Registrarme")
        waitFor("Iniciar sesión")
        // A wrong password must show the error; the correct one is then typed over it in the same
        // field.
        fill("Teléfono" to "5552000002", "Contraseña" to "otra")
        click("Entrar")
        waitFor("Teléfono o contraseña incorrectos")
        fill("Contraseña" to PASSWORD)
        click("Entrar")
        waitFor("Hola, Ana Ruiz")
        // Signing in is expected to enqueue exactly one TicketWorker job, found by its class name
        // used as the tag.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosByTag(TicketWorker::class.java.name).get().size)
        click("Perfil")
        click("Cerrar sesión")
        waitFor("Iniciar sesión")
        assertFalse(SessionManager(context).isLoggedIn())
    }

    @Test fun dashboardShowsOwnDataAndSendsTicketsAndVisits() {
        val ana = client("5553000003")
        // A second client's equipo and cita are seeded to prove that the dashboard shows only the
        // signed-in client's data.
        val otro = client("5553000004")
        runBlocking {
            api.manageEquipos("add", """{"cliente_id":$ana,"tipo_equipo":"CCTV","nombre_asignado":"Cámara patio"}""")
            api.manageEquipos("add", """{"cliente_id":$otro,"tipo_equipo":"Clima","nombre_asignado":"Minisplit sala"}""")
            api.scheduleAppointment(otro, "Instalación", "Otra casa", "2027-02-01")
        }
        start("5553000003")
        waitFor("Hola, Cliente 5553000003")
        // The trailing colon and space match the upcoming-maintenance line that starts with the
        // equipo name.
        waitFor("Cámara patio: ")
        click("Equipos")
        waitFor("Cámara patio · CCTV")
        compose.onNodeWithText("Minisplit", substring = true).assertDoesNotExist()
        click("Soporte")
        click("Enviar ticket")
        waitFor("Completa todos los campos")
        // Selects the equipo for the ticket before its text fields are filled.
        click("Cámara patio")
        fill("Tipo de falla" to "Sin imagen", "Descripción" to "No graba de noche")
        click("Enviar ticket")
        waitFor("Ticket creado")
        fill("Tipo de servicio" to "Mantenimiento", "Detalles" to "Limpieza", "Fecha sugerida (AAAA-MM-DD)" to "2027-01-15")
        click("Agendar visita")
        waitFor("Cita agendada")
        click("Historial")
        waitFor("Sin imagen: No graba de noche — Abierto")
        click("Inicio")
        waitFor("Mantenimiento · 2027-01-15 — Pendiente")
        compose.onNodeWithText("Instalación", substring = true).assertDoesNotExist()
    }

    /**
     * Overrides the class-wide w640dp-h1200dp qualifiers with a 2400dp-tall screen for this long
     * page.
     */
    @Config(qualifiers = "w640dp-h2400dp")
    @Test fun landingPageInAbout() {
        client("5554000005")
        start("5554000005")
        click("Acerca de")
        waitFor("Soluciones tecnológicas integrales")
        waitFor("Videovigilancia CCTV")
        waitFor("Técnicos certificados")
        val app = shadowOf(context as android.app.Application)
        // Earlier activity starts are cleared, so the null check below sees only what the
        // empty-form click started.
        app.clearNextStartedActivities()
        click("Enviar por WhatsApp")
        assertNull(app.nextStartedActivity)
        fill("Tu nombre" to "Ana", "Tu mensaje" to "Quiero cotizar cámaras")
        click("Enviar por WhatsApp")
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The sent text is "Hola, soy " plus the name, a period and the typed message, carried in
        // the text query parameter.
        assertEquals("Hola, soy Ana. Quiero cotizar cámaras", intent.data!!.getQueryParameter("text"))
        compose.onNodeWithContentDescription("Login").performClick()
        waitFor("Cerrar sesión")
    }

    @Test fun ticketWorkerNotifiesEstatusChanges() {
        val ana = client("5555000006")
        signIn("5555000006")
        runBlocking { api.createTicket(ana, null, "Sin frío", "No enfría") }
        val ticket = runBlocking { api.getDashboardData(ana).tickets!!.single() }
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The first run finds no estatus change yet, so it succeeds without posting anything.
        assertEquals(Result.success(), runWorker())
        assertEquals(0, notifications.allNotifications.size)
        // Closing the ticket through the admin endpoint is the change that the next run must
        // report.
        runBlocking { api.performAdminAction("update_ticket", """{"id":${ticket.id},"estatus":"Cerrado"}""") }
        runWorker()
        val title = notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE)
        assertEquals("Ticket #${ticket.id}: Cerrado", title)
        // Port 1 on localhost refuses the connection, so the worker must ask for a retry;
        // pointAtStub resets the property before the next test.
        System.setProperty("castatech.api.url", "http://127.0.0.1:1/")
        assertEquals(Result.retry(), runWorker())
    }

    private fun runWorker() = runBlocking {
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            Dispatchers.IO, WorkManagerTaskExecutor(executor), DefaultWorkerFactory,
            { _, _, _ -> TODO() }, { _, _, _ -> TODO() }
        )
        // doWork is invoked directly inside runBlocking, so no WorkManager scheduling, constraints
        // or retries take part.
        TicketWorker(context, params).doWork()
    }
}
