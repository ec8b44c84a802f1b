package com.example.castatech

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.castatech.ui.theme.CastaCyan
import kotlinx.coroutines.launch

@Composable
fun DashboardScreen(name: String, onLogout: () -> Unit, updateManager: UpdateManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clienteId = remember { SessionManager(context).getId() }
    var tab by remember { mutableStateOf(DashboardTab.HOME) }
    var data by remember { mutableStateOf<DashboardDataResponse?>(null) }
    var message by remember { mutableStateOf("") }
    val reload: () -> Unit = {
        scope.launch {
            try {
                data = AuthService.create().getDashboardData(clienteId)
            } catch (e: Exception) {
                message = "Error de conexión"
            }
        }
    }
    LaunchedEffect(Unit) {
        updateManager.checkForUpdates()
        reload()
    }
    val equipos = data?.equipos.orEmpty()

    Column(modifier = Modifier.fillMaxSize()) {
        TabBar(
            "Hola, $name",
            listOf("Inicio", "Equipos", "Soporte", "Historial", "Perfil", "Acerca de"),
            tab.ordinal,
            { tab = DashboardTab.entries[it] }
        )
        if (message.isNotEmpty()) Text(message, color = CastaCyan, modifier = Modifier.padding(horizontal = 16.dp))
        if (tab == DashboardTab.ABOUT) {
            AboutTab(updateManager) { tab = DashboardTab.PROFILE }
        } else TabPage {
            when (tab) {
                DashboardTab.HOME -> {
                    LineList("Próximos mantenimientos", data?.proximosMantenimientos.orEmpty().map { "${it.nombre}: ${it.fecha}" })
                    LineList("Mis citas", data?.citas.orEmpty().map { "${it.tipo} · ${it.fecha} — ${it.estatus}" })
                }
                DashboardTab.EQUIPMENT -> LineList("Mis equipos", equipos.map(::equipoLine))
                DashboardTab.SUPPORT -> SupportForms(clienteId, equipos, { message = it }, reload)
                DashboardTab.HISTORY -> {
                    LineList("Historial", data?.historial.orEmpty().map { "${it.fecha} · ${it.tipo}: ${it.descripcion}" })
                    LineList("Mis tickets", data?.tickets.orEmpty().map(::ticketLine))
                }
                DashboardTab.PROFILE -> {
                    Text(name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    Button(onClick = onLogout) { Text("Cerrar sesión") }
                }
                DashboardTab.ABOUT -> Unit
            }
        }
    }
}

// Pestaña de soporte: reportar una falla (con o sin equipo) y agendar una visita
@Composable
private fun SupportForms(clienteId: Int, equipos: List<Equipo>, onMessage: (String) -> Unit, onSent: () -> Unit) {
    val scope = rememberCoroutineScope()
    val equipo = remember { mutableStateOf(0) }
    val tipoFalla = remember { mutableStateOf("") }
    val descripcion = remember { mutableStateOf("") }
    val tipoServicio = remember { mutableStateOf("") }
    val detalles = remember { mutableStateOf("") }
    val fecha = remember { mutableStateOf("") }

    Text("Reportar una falla", color = CastaCyan, fontWeight = FontWeight.Bold)
    Choice(listOf("Ningún equipo") + equipos.map { it.nombre }, equipo)
    LabeledField("Tipo de falla", tipoFalla)
    LabeledField("Descripción", descripcion)
    Button(onClick = {
        scope.send(listOf(descripcion.value), onMessage, {
            AuthService.create().createTicket(
                clienteId, equipos.getOrNull(equipo.value - 1)?.id, tipoFalla.value, descripcion.value
            )
        }, onSent)
    }) { Text("Enviar ticket") }

    Text("Agendar una visita", color = CastaCyan, fontWeight = FontWeight.Bold)
    LabeledField("Tipo de servicio", tipoServicio)
    LabeledField("Detalles", detalles)
    LabeledField("Fecha sugerida (AAAA-MM-DD)", fecha)
    Button(onClick = {
        scope.send(listOf(tipoServicio.value, detalles.value, fecha.value), onMessage, {
            AuthService.create().scheduleAppointment(clienteId, tipoServicio.value, detalles.value, fecha.value)
        }, onSent)
    }) { Text("Agendar visita") }
}
