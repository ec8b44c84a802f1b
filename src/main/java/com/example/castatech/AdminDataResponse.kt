/*
 * Gson fills this from the admin data reply: a status string plus nullable lists that stay null
 * when their key is missing.
 */
package com.example.castatech

import com.google.gson.annotations.SerializedName

data class AdminDataResponse(
    @SerializedName("status") val status: String,
    @SerializedName("clientes") val clientes: List<UserData>?,
    @SerializedName("tickets") val tickets: List<Ticket>?,
    @SerializedName("equipos") val equipos: List<Equipo>?,
    @SerializedName("citas") val citas: List<Cita>?
)
