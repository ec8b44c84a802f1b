/*
 * Builds the app's root Compose content. It shows a splash first, then picks a start route from
 * the stored session and hosts a navigation graph of login, register, dashboard and admin screens.
 * One SessionManager and one UpdateManager are remembered here and shared with every route, so
 * logout and update state act on the same objects the root reads. Update state comes from
 * UpdateManager flows: an optional dialog with a countdown while the update is not forced, and a
 * full overlay once it is.
 */
package com.example.castatech

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.castatech.ui.theme.CastaCyan
import com.example.castatech.ui.theme.CastaDark
import com.example.castatech.ui.theme.CastatechTheme

/**
 * The content lambda is held in a val, so every use of it gets the same instance instead of
 * building a new lambda.
 */
internal object ComposableSingletonsMainActivity {

    // Root content: splash, navigation graph, optional update dialog and forced update overlay.
    val content: @Composable () -> Unit = {
        CastatechTheme {
            val context = LocalContext.current
            // remember keeps one manager per composition across recompositions; it is lost when
            // the activity is recreated, and so is the splash flag below.
            val sessionManager = remember { SessionManager(context) }
            val updateManager = remember { UpdateManager(context) }
            val navController = rememberNavController()
            var showSplash by remember { mutableStateOf(true) }
            // collectAsState turns each StateFlow into Compose state, so any emission recomposes
            // the readers of these values.
            val forcedUpdate by updateManager.forcedUpdate.collectAsState()
            val updateAvailable by updateManager.updateAvailable.collectAsState()
            var showUpdateDialog by remember { mutableStateOf(false) }
            // Once set, this flag stays true, so updateAvailable flipping back to true later does
            // not reopen the dialog.
            var dialogShown by remember { mutableStateOf(false) }

            // Show the optional update dialog only once per session
            LaunchedEffect(updateAvailable) {
                // forcedUpdate is read as it stands when the effect starts, since the effect is
                // keyed only on updateAvailable; if it is forced then, dialogShown stays false.
                if (updateAvailable && !dialogShown && !forcedUpdate) {
                    showUpdateDialog = true
                    dialogShown = true
                }
            }

            if (showSplash) {
                // The splash replaces all other content until its callback flips the flag.
                SplashScreen { showSplash = false }
            } else {
                Box(modifier = Modifier.fillMaxSize()) {
                    // The route is worked out again on each recomposition. A logged-in user with
                    // no stored role or name falls back to "cliente" and "Usuario", so the route
                    // becomes "dashboard/Usuario"; only the exact role "admin" selects the admin
                    // panel.
                    val startDestination = if (sessionManager.isLoggedIn()) {
                        val rol = sessionManager.getRol() ?: "cliente"
                        val name = sessionManager.getName() ?: "Usuario"
                        if (rol == "admin") "admin_panel/$name" else "dashboard/$name"
                    } else {
                        "login"
                    }

                    NavHost(navController = navController, startDestination = startDestination) {
                        buildGraph(context, navController, sessionManager, updateManager)
                    }

                    // The dialog is hidden as soon as the update becomes forced, leaving the
                    // overlay below to take over.
                    if (showUpdateDialog && !forcedUpdate) {
                        // timeLeft is collected only while the dialog is on screen.
                        val timeLeft by updateManager.timeLeft.collectAsState()
                        AlertDialog(
                            onDismissRequest = { showUpdateDialog = false },
                            confirmButton = {
                                Button(
                                    onClick = {
                                        updateManager.downloadAndInstallApk()
                                        showUpdateDialog = false
                                    },
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = CastaCyan,
                                        contentColor = CastaDark
                                    )
                                ) {
                                    Text("Actualizar ahora")
                                }
                            },
                            dismissButton = {
                                TextButton(onClick = { showUpdateDialog = false }) {
                                    Text("M\u00e1s tarde", color = Color.White)
                                }
                            },
                            title = { Text("Actualizaci\u00f3n Disponible", color = Color.White) },
                            text = {
                                Column {
                                    Text(
                                        "Hay una nueva versi\u00f3n de CastaTech. Actualiza para seguir disfrutando del servicio.",
                                        color = Color.White.copy(alpha = 0.8f)
                                    )
                                    Spacer(modifier = Modifier.height(16.dp))
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Icon(
                                            Icons.Default.Timer,
                                            contentDescription = null,
                                            modifier = Modifier.size(16.dp),
                                            tint = CastaCyan
                                        )
                                        Spacer(modifier = Modifier.width(8.dp))
                                        // Minutes and zero-padded seconds come from the remaining
                                        // seconds, for example 125 gives 125/60 = 2 and 125%60 =
                                        // 5, shown as "2:05".
                                        Text(
                                            "Actualizaci\u00f3n obligatoria en: " + (timeLeft / 60L) + ":" +
                                                String.format("%02d", timeLeft % 60L),
                                            color = CastaCyan,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            },
                            containerColor = Color(0xFF1A2744)
                        )
                    }

                    // The overlay is declared after the NavHost inside the same Box, so it draws
                    // on top of whichever screen is showing. It needs both flags.
                    if (forcedUpdate && updateAvailable) {
                        ForcedUpdateOverlay(updateManager)
                    }
                }
            }
        }
    }

    /**
     * Registers the four routes. The lambdas capture the shared navController and managers, so
     * each screen acts on the same session and update state as the root.
     */
    private fun NavGraphBuilder.buildGraph(
        context: android.content.Context,
        navController: NavHostController,
        sessionManager: SessionManager,
        updateManager: UpdateManager
    ) {
        // On login, a one-time TicketWorker is queued that runs only with a network connection.
        // Then the app moves to the role's route. popUpTo with inclusive removes login from the
        // back stack, so Back does not return to it.
        composable("login") {
            LoginScreen(
                onLogin = { name, rol ->
                    val immediateWorkRequest = androidx.work.OneTimeWorkRequestBuilder<TicketWorker>()
                        .setConstraints(
                            androidx.work.Constraints.Builder()
                                .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
                                .build()
                        )
                        .build()
                    androidx.work.WorkManager.getInstance(context).enqueue(immediateWorkRequest)

                    val targetRoute = if (rol == "admin") "admin_panel/$name" else "dashboard/$name"
                    navController.navigate(targetRoute) {
                        popUpTo("login") { inclusive = true }
                    }
                },
                onRegister = { navController.navigate("register") }
            )
        }
        // onBack goes to login and drops register from the stack. onDone simply pops, returning to
        // whatever entry opened registration.
        composable("register") {
            RegisterScreen(
                onBack = { navController.navigate("login") { popUpTo("register") { inclusive = true } } },
                onDone = { navController.popBackStack() }
            )
        }
        // The name comes from the route argument, with "Usuario" if it is absent. Logout clears
        // the session first, then navigates to login and pops the dashboard entry, so Back cannot
        // reach the logged-out dashboard.
        composable("dashboard/{name}") { backStackEntry ->
            val name = backStackEntry.arguments?.getString("name") ?: "Usuario"
            DashboardScreen(
                name = name,
                onLogout = {
                    sessionManager.logout()
                    navController.navigate("login") { popUpTo("dashboard/{name}") { inclusive = true } }
                },
                updateManager = updateManager
            )
        }
        // This mirrors the dashboard route, but the fallback name is "Admin" and the popped entry
        // is the admin panel route.
        composable("admin_panel/{name}") { backStackEntry ->
            val name = backStackEntry.arguments?.getString("name") ?: "Admin"
            PanelAdminScreen(
                name = name,
                onLogout = {
                    sessionManager.logout()
                    navController.navigate("login") { popUpTo("admin_panel/{name}") { inclusive = true } }
                },
                updateManager = updateManager
            )
        }
    }
}
