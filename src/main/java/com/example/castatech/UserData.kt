/*
 * Gson fills this user record from JSON by the SerializedName keys; only correo and direccion are
 * declared nullable.
 */
package com.example.castatech

import com.google.gson.annotations.SerializedName

data class UserData(
    @SerializedName("id") val id: Int,
    @SerializedName("nombre") val nombre: String,
    @SerializedName("telefono") val telefono: String,
    @SerializedName("correo") val correo: String?,
    @SerializedName("direccion") val direccion: String?,
    @SerializedName("rol") val rol: String
)
