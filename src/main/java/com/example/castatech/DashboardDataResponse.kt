/*
 * Gson fills this from the client dashboard reply; each list is nullable and stays null when its
 * key is absent from the JSON.
 */
package com.example.castatech

import com.google.gson.annotations.SerializedName

data class DashboardDataResponse(
    @SerializedName("status") val status: String,
    @SerializedName("equipos") val equipos: List<Equipo>?,
    @SerializedName("tickets") val tickets: List<Ticket>?,
    @SerializedName("historial") val historial: List<Historial>?,
    @SerializedName("proximos_mantenimientos") val proximosMantenimientos: List<ProximoMantenimiento>?,
    @SerializedName("citas") val citas: List<Cita>?
)
