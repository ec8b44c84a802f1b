package com.example.castatech

import com.google.gson.annotations.SerializedName

data class Ticket(
    @SerializedName("id") val id: Int,
    @SerializedName("tipo_falla") val tipoFalla: String,
    @SerializedName("descripcion") val descripcion: String,
    @SerializedName("estatus") val estatus: String
)
