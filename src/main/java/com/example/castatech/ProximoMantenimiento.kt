package com.example.castatech

import com.google.gson.annotations.SerializedName

data class ProximoMantenimiento(
    @SerializedName("nombre_asignado") val nombre: String,
    @SerializedName("fecha") val fecha: String
)
