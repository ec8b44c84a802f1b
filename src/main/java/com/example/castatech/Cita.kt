/*
 * Holds one appointment as Gson reads it; the Kotlin names differ from the JSON keys tipo_servicio
 * and fecha_sugerida.
 */
package com.example.castatech

import com.google.gson.annotations.SerializedName

data class Cita(
    @SerializedName("id") val id: Int,
    @SerializedName("tipo_servicio") val tipo: String,
    @SerializedName("detalles") val detalles: String,
    @SerializedName("fecha_sugerida") val fecha: String,
    @SerializedName("estatus") val estatus: String
)
