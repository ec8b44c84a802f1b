package com.example.castatech

import com.google.gson.annotations.SerializedName

data class Historial(
    @SerializedName("tipo") val tipo: String,
    @SerializedName("descripcion") val descripcion: String,
    @SerializedName("fecha") val fecha: String
)
