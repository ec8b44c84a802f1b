package com.example.castatech

import android.content.Context

// Sesión guardada en SharedPreferences: id, nombre y rol del usuario que inició sesión
class SessionManager(context: Context) {

    private val prefs = context.getSharedPreferences("session_prefs", Context.MODE_PRIVATE)

    fun saveSession(id: Int, name: String, rol: String) {
        prefs.edit().putInt("id", id).putString("name", name).putString("rol", rol).apply()
    }

    fun isLoggedIn(): Boolean = prefs.contains("id")

    fun getId(): Int = prefs.getInt("id", -1)

    fun getName(): String? = prefs.getString("name", null)

    fun getRol(): String? = prefs.getString("rol", null)

    fun logout() {
        prefs.edit().clear().apply()
    }
}
