package com.example.castatech

// Enum para manejar las pestañas del Dashboard
enum class DashboardTab { HOME, EQUIPMENT, SUPPORT, HISTORY, PROFILE, ABOUT }
