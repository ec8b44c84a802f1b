/*
 * Holds one piece of equipment as Gson reads it; the annotations, not the shorter Kotlin names,
 * fix each JSON key.
 */
package com.example.castatech

import com.google.gson.annotations.SerializedName

/**
 * Gson ignores Kotlin nullability, so a reply missing tipo_equipo, nombre_asignado or
 * estado_servicio still leaves null in that non-null field.
 */
data class Equipo(
    @SerializedName("id") val id: Int,
    @SerializedName("cliente_id") val clienteId: Int?,
    @SerializedName("tipo_equipo") val tipo: String,
    @SerializedName("nombre_asignado") val nombre: String,
    @SerializedName("marca") val marca: String?,
    @SerializedName("modelo") val modelo: String?,
    @SerializedName("capacidad") val capacidad: String?,
    @SerializedName("numero_serie") val numeroSerie: String?,
    @SerializedName("ubicacion") val ubicacion: String?,
    @SerializedName("detalles_tecnicos") val detalles: String?,
    @SerializedName("estado_servicio") val estado: String,
    @SerializedName("fecha_instalacion") val fechaInstalacion: String?,
    @SerializedName("fecha_ultimo_manto") val fechaUltimoManto: String?
)
