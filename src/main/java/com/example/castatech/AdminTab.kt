package com.example.castatech

// Tabs para el Administrador
enum class AdminTab { HOME, USERS, EQUIPMENT, TICKETS, ABOUT }
