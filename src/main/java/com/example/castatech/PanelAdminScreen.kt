package com.example.castatech

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.castatech.ui.theme.CastaCyan
import com.google.gson.Gson
import kotlinx.coroutines.launch

@Composable
fun PanelAdminScreen(name: String, onLogout: () -> Unit, updateManager: UpdateManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val adminId = remember { SessionManager(context).getId() }
    var tab by remember { mutableStateOf(AdminTab.HOME) }
    var data by remember { mutableStateOf<AdminDataResponse?>(null) }
    var message by remember { mutableStateOf("") }
    val reload: () -> Unit = {
        scope.launch {
            try {
                runFetchAdminData { data = AuthService.create().getAdminData(adminId) }
            } catch (e: Exception) {
                message = "Error de conexión"
            }
        }
    }
    LaunchedEffect(Unit) {
        updateManager.checkForUpdates()
        reload()
    }
    // Las acciones envían sus datos como JSON y recargan la lista al terminar
    fun post(
        endpoint: suspend AuthService.(action: String, jsonData: String) -> GenericResponse,
        action: String,
        values: Map<String, Any?>,
        required: List<String> = emptyList()
    ) = scope.send(required, { message = it }, { AuthService.create().endpoint(action, Gson().toJson(values)) }, reload)
    val clientes = data?.clientes.orEmpty()
    val equipos = data?.equipos.orEmpty()
    val tickets = data?.tickets.orEmpty()
    val citas = data?.citas.orEmpty()

    Column(modifier = Modifier.fillMaxSize()) {
        TabBar(
            "Panel de $name",
            listOf("Inicio", "Clientes", "Equipos", "Tickets", "Acerca de"),
            tab.ordinal,
            { tab = AdminTab.entries[it] }
        ) { TextButton(onClick = onLogout) { Text("Cerrar sesión") } }
        if (message.isNotEmpty()) Text(message, color = CastaCyan, modifier = Modifier.padding(horizontal = 16.dp))
        if (tab == AdminTab.ABOUT) {
            AboutTab(updateManager) { tab = AdminTab.HOME }
        } else TabPage {
            when (tab) {
                AdminTab.HOME -> {
                    Text("Clientes: ${clientes.size} · Equipos: ${equipos.size}")
                    Text("Tickets: ${tickets.size} · Citas: ${citas.size}")
                    LineList(
                        "Citas",
                        citas.map { "${it.tipo} · ${it.fecha} — ${it.estatus}" },
                        listOf("Confirmada", "Completada")
                    ) { index, estatus ->
                        post(AuthService::performAdminAction, "update_cita", mapOf("id" to citas[index].id, "estatus" to estatus))
                    }
                }
                AdminTab.USERS -> LineList("Clientes", clientes.map { "${it.nombre} · ${it.telefono} · ${it.correo.orEmpty()}" })
                AdminTab.EQUIPMENT -> {
                    AddEquipoForm(clientes) { required, values -> post(AuthService::manageEquipos, "add", values, required) }
                    LineList("Equipos", equipos.map(::equipoLine), listOf("Eliminar")) { index, _ ->
                        post(AuthService::manageEquipos, "delete", mapOf("id" to equipos[index].id))
                    }
                }
                AdminTab.TICKETS -> LineList("Tickets", tickets.map(::ticketLine), listOf("En proceso", "Cerrado")) { index, estatus ->
                    post(AuthService::performAdminAction, "update_ticket", mapOf("id" to tickets[index].id, "estatus" to estatus))
                }
                AdminTab.ABOUT -> Unit
            }
        }
    }
}

@Composable
private fun AddEquipoForm(clientes: List<UserData>, onAdd: (required: List<String>, values: Map<String, Any?>) -> Unit) {
    val cliente = remember { mutableStateOf(0) }
    val tipo = remember { mutableStateOf("") }
    val nombre = remember { mutableStateOf("") }
    val marca = remember { mutableStateOf("") }
    val modelo = remember { mutableStateOf("") }

    Text("Nuevo equipo", color = CastaCyan, fontWeight = FontWeight.Bold)
    Choice(clientes.map { it.nombre }, cliente)
    LabeledField("Tipo de equipo", tipo)
    LabeledField("Nombre asignado", nombre)
    LabeledField("Marca", marca)
    LabeledField("Modelo", modelo)
    Button(onClick = {
        onAdd(
            listOf(tipo.value, nombre.value),
            mapOf(
                "cliente_id" to clientes.getOrNull(cliente.value)?.id,
                "tipo_equipo" to tipo.value,
                "nombre_asignado" to nombre.value,
                "marca" to marca.value,
                "modelo" to modelo.value
            )
        )
    }) { Text("Agregar equipo") }
}
