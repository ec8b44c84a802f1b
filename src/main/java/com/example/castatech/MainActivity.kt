package com.example.castatech

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.castatech.ui.theme.CastaCyan
import com.example.castatech.ui.theme.CastaDark
import com.example.castatech.ui.theme.CastaMuted
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android 13+ pide permiso para las notificaciones de TicketWorker
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        setContent(content = ComposableSingletonsMainActivity.content)
    }
}

@Composable
fun SplashScreen(onFinish: () -> Unit) {
    LaunchedEffect(Unit) {
        delay(1500)
        onFinish()
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            stringResource(R.string.app_name),
            color = CastaCyan,
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold
        )
    }
}

// Cubre toda la app (Surface no deja pasar los toques) hasta que se descarga la actualización
@Composable
fun ForcedUpdateOverlay(updateManager: UpdateManager) {
    val isDownloading by updateManager.isDownloading.collectAsState()
    val progress by updateManager.downloadProgress.collectAsState()
    val speed by updateManager.downloadSpeed.collectAsState()
    val remaining by updateManager.remainingSize.collectAsState()
    val total by updateManager.totalSize.collectAsState()
    val fileName by updateManager.fileName.collectAsState()

    Surface(modifier = Modifier.fillMaxSize(), color = CastaDark) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Actualización obligatoria", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text("Esta versión ya no está disponible. Actualiza CastaTech para continuar.", color = CastaMuted)
            if (isDownloading) {
                LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth(), color = CastaCyan)
                Text("${(progress * 100).toInt()}% · ${String.format("%.2f", speed)} MB/s")
                Text("Restante: ${megabytes(remaining)} de ${megabytes(total)}")
                Text(fileName, color = CastaMuted)
            } else {
                Button(
                    onClick = { updateManager.downloadAndInstallApk() },
                    colors = ButtonDefaults.buttonColors(containerColor = CastaCyan, contentColor = CastaDark)
                ) { Text("Actualizar ahora") }
            }
        }
    }
}

private fun megabytes(bytes: Long) = String.format("%.1f MB", bytes / (1024.0 * 1024.0))
