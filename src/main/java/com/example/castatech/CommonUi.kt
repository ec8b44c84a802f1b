package com.example.castatech

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.castatech.ui.theme.CastaCyan
import com.example.castatech.ui.theme.CastaMuted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Piezas compartidas por todas las pantallas: campo con etiqueta, lista de líneas, selector y envío

@Composable
fun LabeledField(label: String, state: MutableState<String>, password: Boolean = false) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )
}

/** Un título y una línea por elemento; cada línea lleva un botón por acción. */
@Composable
fun LineList(
    title: String,
    lines: List<String>,
    actions: List<String> = emptyList(),
    onAction: (index: Int, action: String) -> Unit = { _, _ -> }
) {
    Text(title, color = CastaCyan, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    if (lines.isEmpty()) Text("Sin registros", color = CastaMuted)
    lines.forEachIndexed { index, line ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(line, modifier = Modifier.weight(1f))
            actions.forEach { action -> TextButton(onClick = { onAction(index, action) }) { Text(action) } }
        }
    }
}

/** Una opción elegida entre varias; [selected] guarda su índice. */
@Composable
fun Choice(options: List<String>, selected: MutableState<Int>) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        options.forEachIndexed { index, option ->
            FilterChip(selected = selected.value == index, onClick = { selected.value = index }, label = { Text(option) })
        }
    }
}

/** Encabezado con el título y una pestaña por etiqueta. */
@Composable
fun TabBar(
    title: String,
    labels: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    trailing: @Composable () -> Unit = {}
) {
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        trailing()
    }
    ScrollableTabRow(selectedTabIndex = selected, edgePadding = 8.dp) {
        labels.forEachIndexed { index, label ->
            Tab(selected = index == selected, onClick = { onSelect(index) }, text = { Text(label) })
        }
    }
}

/** Contenido desplazable de una pestaña. */
@Composable
fun TabPage(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content
    )
}

/** Pestaña "Acerca de": datos de la versión y la página de presentación. */
@Composable
fun AboutTab(updateManager: UpdateManager, onLogin: () -> Unit) {
    val releaseDate by updateManager.releaseDate.collectAsState()
    val lastDownloadDate by updateManager.lastDownloadDate.collectAsState()
    Text(
        "Versión publicada: $releaseDate · Última descarga: $lastDownloadDate",
        color = CastaMuted,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
    LandingPage(onLogin = onLogin)
}

fun equipoLine(equipo: Equipo) =
    "${equipo.nombre} · ${equipo.tipo} ${equipo.marca.orEmpty()} ${equipo.modelo.orEmpty()} — ${equipo.estado}"

fun ticketLine(ticket: Ticket) = "#${ticket.id} ${ticket.tipoFalla}: ${ticket.descripcion} — ${ticket.estatus}"

/** Rechaza campos vacíos sin petición; si no, llama al servidor y muestra su mensaje. */
fun CoroutineScope.send(
    required: List<String>,
    onMessage: (String) -> Unit,
    call: suspend () -> GenericResponse,
    onSuccess: () -> Unit = {}
) {
    if (required.any { it.isBlank() }) {
        onMessage("Completa todos los campos")
        return
    }
    launch {
        try {
            val response = call()
            onMessage(response.message ?: response.status)
            if (response.status == "success") onSuccess()
        } catch (e: Exception) {
            onMessage("Error de conexión")
        }
    }
}
