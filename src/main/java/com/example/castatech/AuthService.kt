/*
 * Declares the app's HTTP calls as a Retrofit interface and builds the client for them. Each call
 * is a suspend function that posts form-encoded fields to a PHP endpoint, and Gson turns the JSON
 * reply into a response class. Retrofit throws on a non-2xx status rather than returning a
 * response. Callers get an instance from create, which wires logging, the HTTP client and the
 * converter together.
 */
package com.example.castatech

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthService {

    @FormUrlEncoded
    @POST("login.php")
    suspend fun login(
        @Field("telefono") telefono: String,
        @Field("password") password: String
    ): LoginResponse

    @FormUrlEncoded
    @POST("register.php")
    suspend fun register(
        @Field("nombre") nombre: String,
        @Field("telefono") telefono: String,
        @Field("correo") correo: String,
        @Field("direccion") direccion: String,
        @Field("password") password: String
    ): GenericResponse

    @FormUrlEncoded
    @POST("get_dashboard_data.php")
    suspend fun getDashboardData(
        @Field("cliente_id") clienteId: Int
    ): DashboardDataResponse

    /**
     * A null equipoId is left out of the form body, because Retrofit skips null field values.
     */
    @FormUrlEncoded
    @POST("create_ticket.php")
    suspend fun createTicket(
        @Field("cliente_id") clienteId: Int,
        // equipo_id es opcional
        @Field("equipo_id") equipoId: Int?,
        @Field("tipo_falla") tipoFalla: String,
        @Field("descripcion") descripcion: String
    ): GenericResponse

    @FormUrlEncoded
    @POST("schedule_appointment.php")
    suspend fun scheduleAppointment(
        @Field("cliente_id") clienteId: Int,
        @Field("tipo_servicio") tipoServicio: String,
        @Field("detalles") detalles: String,
        @Field("fecha_sugerida") fechaSugerida: String
    ): GenericResponse

    @FormUrlEncoded
    @POST("get_admin_data.php")
    suspend fun getAdminData(
        @Field("admin_id") adminId: Int
    ): AdminDataResponse

    /**
     * The caller must serialize the payload to a JSON string first; it travels as one form field
     * beside the action name.
     */
    @FormUrlEncoded
    @POST("admin_action.php")
    suspend fun performAdminAction(
        @Field("action") action: String,
        @Field("data") jsonData: String
    ): GenericResponse

    @FormUrlEncoded
    @POST("manage_equipos.php")
    suspend fun manageEquipos(
        @Field("action") action: String,
        @Field("data") jsonData: String
    ): GenericResponse

    companion object {
        /**
         * Relative paths such as login.php resolve against this, so it must end in a slash, as
         * Retrofit requires.
         */
        private const val BASE_URL = "https://api.example/"

        fun create() : AuthService {
            // Sin cuerpos en el log: las peticiones llevan contraseñas
            val logger = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
            val client = OkHttpClient.Builder().addInterceptor(logger).build()

            // A castatech.api.url system property, when set, replaces the default base URL; each
            // create call builds a new client and service.
            return Retrofit.Builder()
                .baseUrl(System.getProperty("castatech.api.url", BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AuthService::class.java)
        }
    }
}
