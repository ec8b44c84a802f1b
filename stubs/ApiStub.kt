/*
 * API stand-in, not the real server: a small HTTP server on 127.0.0.1 (a free port) for the start
 * class and the tests. It answers the form posts of AuthService (login.php and the others are only
 * paths; nothing here is PHP) and /download/version.json for UpdateManager, with data in memory.
 * Seeded admin account: teléfono 5550000000, contraseña admin123.
 */
package com.example.castatech.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate

/**
 * Answers HTTP posts on a loopback port from in-memory lists. Each request body is split on & and
 * =, then URL-decoded into a form map. answer then picks a reply by path while holding the stub's
 * lock, so concurrent requests never interleave edits of users, rows or nextId. A null reply, for
 * any path not listed, is sent as JSON null with status 404. Every other reply gets 200, even when
 * its status field says error. New users and rows take ids from the shared nextId counter starting
 * at 2. dashboard puts each equipment's next maintenance six months after its last or install
 * date.
 */
private typealias Row = MutableMap<String, Any?>

class ApiStub(@Volatile var versionCode: Int = 1) {
    private val gson = Gson()
    private val users = mutableListOf<Map<String, Any?>>(
        mapOf(
            "id" to 1, "nombre" to "Administrador", "telefono" to ADMIN_PHONE, "correo" to "admin@castatech.mx",
            "direccion" to "Oficina central", "rol" to "admin", "password" to ADMIN_PASSWORD
        )
    )
    private val equipos = mutableListOf<Row>()
    private val tickets = mutableListOf<Row>()
    private val citas = mutableListOf<Row>()
    private var nextId = 2
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val form = exchange.requestBody.readBytes().decodeToString().split("&").filter { "=" in it }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val reply = synchronized(this) { answer(exchange.requestURI.path.removePrefix("/"), form) }
            val body = gson.toJson(reply).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (reply == null) 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(path: String, form: Map<String, String>): Any? {
        val today = LocalDate.now().toString()
        val data = form["data"]?.let { gson.fromJson(it, Map::class.java) }.orEmpty()
        fun id(value: Any?) = (value as? Number)?.toInt() ?: value?.toString()?.toIntOrNull()
        fun user(value: Any?) = users.find { it["id"] == id(value) }
        // Stores a row for an existing client, or refuses
        fun addFor(clienteId: Any?, list: MutableList<Row>, message: String, vararg fields: Pair<String, Any?>) =
            if (user(clienteId)?.get("rol") != "cliente") fail("Cliente no encontrado")
            else ok(message).also { list += mutableMapOf("id" to nextId++, "cliente_id" to id(clienteId), *fields) }
        return when (path) {
            "login.php" -> users.find { it["telefono"] == form["telefono"] && it["password"] == form["password"] }
                ?.let { mapOf("status" to "success", "message" to "Bienvenido", "user" to it - "password") }
                ?: fail("Teléfono o contraseña incorrectos")
            "register.php" -> when {
                users.any { it["telefono"] == form["telefono"] } -> fail("El teléfono ya está registrado")
                else -> ok("Registro exitoso").also { users += form + mapOf("id" to nextId++, "rol" to "cliente") }
            }
            "get_dashboard_data.php" -> user(form["cliente_id"])?.let { dashboard(it["id"]) } ?: fail("Cliente no encontrado")
            "create_ticket.php" -> addFor(
                form["cliente_id"], tickets, "Ticket creado", "equipo_id" to id(form["equipo_id"]),
                "tipo_falla" to form["tipo_falla"], "descripcion" to form["descripcion"], "estatus" to "Abierto", "fecha" to today
            )
            "schedule_appointment.php" -> addFor(
                form["cliente_id"], citas, "Cita agendada", "tipo_servicio" to form["tipo_servicio"],
                "detalles" to form["detalles"], "fecha_sugerida" to form["fecha_sugerida"], "estatus" to "Pendiente"
            )
            "get_admin_data.php" -> if (user(form["admin_id"])?.get("rol") != "admin") fail("Acceso denegado") else mapOf(
                "status" to "success", "clientes" to users.filter { it["rol"] == "cliente" }.map { it - "password" },
                "tickets" to tickets, "equipos" to equipos, "citas" to citas
            )
            "admin_action.php" -> {
                val list = when (form["action"]) {
                    "update_ticket" -> tickets
                    "update_cita" -> citas
                    else -> return fail("Acción desconocida")
                }
                val item = list.find { it["id"] == id(data["id"]) } ?: return fail("Registro no encontrado")
                item["estatus"] = data["estatus"]
                ok("Estatus actualizado")
            }
            "manage_equipos.php" -> when (form["action"]) {
                "add" -> addFor(
                    data["cliente_id"], equipos, "Equipo agregado", "tipo_equipo" to data["tipo_equipo"],
                    "nombre_asignado" to data["nombre_asignado"], "marca" to data["marca"], "modelo" to data["modelo"],
                    "estado_servicio" to "Activo", "fecha_instalacion" to today, "fecha_ultimo_manto" to null
                )
                "delete" -> if (equipos.removeIf { it["id"] == id(data["id"]) }) ok("Equipo eliminado") else fail("Equipo no encontrado")
                else -> fail("Acción desconocida")
            }
            "download/version.json" -> mapOf(
                "versionCode" to versionCode,
                "url" to "https" + url.removePrefix("http") + "download/castatech.apk",
                "releaseDate" to "2026-12-01"
            )
            else -> null
        }
    }

    // Historial: tickets cerrados y citas completadas; próximo mantenimiento: seis meses después del último
    private fun dashboard(clienteId: Any?): Map<String, Any?> {
        val own = { list: List<Row> -> list.filter { it["cliente_id"] == clienteId } }
        val historial = own(tickets).filter { it["estatus"] == "Cerrado" }.map {
            mapOf("tipo" to "Ticket", "descripcion" to "${it["tipo_falla"]}: ${it["descripcion"]}", "fecha" to it["fecha"])
        } + own(citas).filter { it["estatus"] == "Completada" }.map {
            mapOf("tipo" to "Cita", "descripcion" to "${it["tipo_servicio"]}: ${it["detalles"]}", "fecha" to it["fecha_sugerida"])
        }
        val proximos = own(equipos).mapNotNull { equipo ->
            (equipo["fecha_ultimo_manto"] ?: equipo["fecha_instalacion"])?.let {
                mapOf("nombre_asignado" to equipo["nombre_asignado"], "fecha" to LocalDate.parse(it.toString()).plusMonths(6).toString())
            }
        }
        return mapOf(
            "status" to "success", "equipos" to own(equipos), "tickets" to own(tickets), "historial" to historial,
            "proximos_mantenimientos" to proximos, "citas" to own(citas)
        )
    }

    private fun ok(message: String) = mapOf("status" to "success", "message" to message)

    private fun fail(message: String) = mapOf("status" to "error", "message" to message)

    companion object {
        const val ADMIN_PHONE = "5550000000"
        const val ADMIN_PASSWORD = "admin123"
    }
}
