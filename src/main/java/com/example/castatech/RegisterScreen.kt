package com.example.castatech

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.castatech.ui.theme.CastaCyan

@Composable
fun RegisterScreen(onBack: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val nombre = remember { mutableStateOf("") }
    val telefono = remember { mutableStateOf("") }
    val correo = remember { mutableStateOf("") }
    val direccion = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        TextButton(onClick = onBack) { Text("← Volver") }
        Text("Crear cuenta", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        LabeledField("Nombre", nombre)
        LabeledField("Teléfono", telefono)
        LabeledField("Correo", correo)
        LabeledField("Dirección", direccion)
        LabeledField("Contraseña", password, password = true)
        Button(
            onClick = {
                val fields = listOf(nombre, telefono, correo, direccion, password).map { it.value.trim() }
                scope.send(fields, { message = it }, {
                    AuthService.create().register(fields[0], fields[1], fields[2], fields[3], password.value)
                }, onDone)
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("Registrarme") }
        if (message.isNotEmpty()) Text(message, color = CastaCyan)
    }
}
