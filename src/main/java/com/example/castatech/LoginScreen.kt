package com.example.castatech

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.castatech.ui.theme.CastaCyan
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(onLogin: (name: String, rol: String) -> Unit, onRegister: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val telefono = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Iniciar sesión", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        LabeledField("Teléfono", telefono)
        LabeledField("Contraseña", password, password = true)
        Button(
            onClick = {
                if (telefono.value.isBlank() || password.value.isBlank()) {
                    message = "Completa todos los campos"
                    return@Button
                }
                scope.launch {
                    try {
                        val response = AuthService.create().login(telefono.value.trim(), password.value)
                        val user = response.user
                        if (response.status == "success" && user != null) {
                            SessionManager(context).saveSession(user.id, user.nombre, user.rol)
                            onLogin(user.nombre, user.rol)
                        } else {
                            message = response.message ?: "No se pudo iniciar sesión"
                        }
                    } catch (e: Exception) {
                        message = "Error de conexión"
                    }
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("Entrar") }
        TextButton(onClick = onRegister) { Text("¿No tienes cuenta? Regístrate") }
        if (message.isNotEmpty()) Text(message, color = CastaCyan)
    }
}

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
