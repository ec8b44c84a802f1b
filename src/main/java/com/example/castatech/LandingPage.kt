package com.example.castatech

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.castatech.ui.theme.CastaCyan
import com.example.castatech.ui.theme.CastaDark
import com.example.castatech.ui.theme.CastaMuted

data class Service(val title: String, val description: String, val icon: ImageVector)

val services = listOf(
    Service("Videovigilancia CCTV", "Cámaras y monitoreo para hogares y negocios.", Icons.Default.Videocam),
    Service("Climatización", "Instalación y mantenimiento de aire acondicionado.", Icons.Default.AcUnit),
    Service("Desarrollo de software", "Aplicaciones web y móviles a la medida.", Icons.Default.Code),
    Service("Mantenimiento preventivo", "Revisiones programadas de tus equipos.", Icons.Default.Build),
    Service("Soporte técnico", "Reporta fallas y sigue tus tickets.", Icons.Default.SupportAgent)
)

val benefits = listOf(
    "Técnicos certificados",
    "Garantía en cada instalación",
    "Seguimiento de tickets y citas desde la app",
    "Recordatorios de mantenimiento"
)

@Composable
fun LandingPage(onLogin: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("CastaTech", modifier = Modifier.weight(1f), color = CastaCyan, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            IconButton(onClick = onLogin, content = ComposableSingletonsLandingPage.loginIcon)
        }
        LazyColumn(
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            item(content = ComposableSingletonsLandingPage.heroItem)
            item(content = ComposableSingletonsLandingPage.servicesTitleItem)
            item(content = ComposableSingletonsLandingPage.servicesCarouselItem)
            item(content = ComposableSingletonsLandingPage.benefitsItem)
            item(content = ComposableSingletonsLandingPage.contactItem)
            item(content = ComposableSingletonsLandingPage.footerItem)
        }
    }
}

@Composable
fun HeroSection() {
    Card(modifier = Modifier.padding(horizontal = 16.dp), shape = RoundedCornerShape(20.dp)) {
        ComposableSingletonsLandingPage.heroContent()
    }
}

@Composable
fun SectionTitle(title: String, subtitle: String) {
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(subtitle, color = CastaMuted)
    }
}

@Composable
fun ServiceCard(service: Service, modifier: Modifier = Modifier) {
    Card(modifier = modifier, shape = RoundedCornerShape(16.dp)) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(service.icon, contentDescription = null, tint = CastaCyan, modifier = Modifier.size(36.dp))
            Text(service.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(service.description, color = CastaMuted)
        }
    }
}

@Composable
fun BenefitsSection() {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionTitle("¿Por qué CastaTech?", "Tu tecnología en buenas manos")
        Card(modifier = Modifier.padding(horizontal = 16.dp)) {
            ComposableSingletonsLandingPage.benefitsContent()
        }
    }
}

// Contacto: el mensaje se abre en WhatsApp; un mensaje vacío no se envía
@Composable
fun ContactSection() {
    val context = LocalContext.current
    var name by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }

    Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionTitle("Contáctanos", "Cuéntanos qué necesitas")
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = ComposableSingletonsLandingPage.nameLabel,
            leadingIcon = ComposableSingletonsLandingPage.nameLeadingIcon,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = message,
            onValueChange = { message = it },
            label = ComposableSingletonsLandingPage.messageLabel,
            placeholder = ComposableSingletonsLandingPage.messagePlaceholder,
            minLines = 3,
            modifier = Modifier.fillMaxWidth()
        )
        Button(
            onClick = {
                if (message.isNotBlank()) {
                    val text = Uri.encode("Hola, soy $name. $message")
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/?text=$text")))
                }
            },
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = CastaCyan, contentColor = CastaDark),
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsLandingPage.whatsAppButtonLabel
        )
    }
}

@Composable
fun LandingFooter() {
    Text(
        "© CastaTech · CCTV, climatización y software",
        color = CastaMuted,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(16.dp)
    )
}
