package com.example.castatech

/** Ejecuta [fetchAdminData] dentro de la corrutina lanzada desde el panel de administración. */
internal suspend fun runFetchAdminData(fetchAdminData: suspend () -> Unit) {
    // Runs in the caller's coroutine; exceptions and cancellation propagate unchanged.
    fetchAdminData()
}
