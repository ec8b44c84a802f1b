/*
 * Checks a remote version file against the installed version code and, when the server's code is
 * higher, starts a 120-second countdown. The countdown's start time is saved in shared
 * preferences, so it survives new instances, and when it runs out forcedUpdate becomes true.
 * downloadAndInstallApk hands the APK to the system DownloadManager, and a polling coroutine
 * copies progress, speed and sizes into read-only StateFlows. On success the poller clears the
 * countdown, records the download date and opens the package installer. updateUrl holds the
 * server's URL only after a successful checkForUpdates; before that, downloads use the default
 * base plus "app.apk".
 */
package com.example.castatech

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/**
 * Each launching method creates its own CoroutineScope; only the countdown keeps its Job, in
 * timerJob, so it can be cancelled and restarted.
 */
class UpdateManager(private val context: Context) {

    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    private val prefs = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE)

    /**
     * Stays -1 until the first enqueue; trackProgress filters its query by this id.
     */
    private var downloadId: Long = -1

    private val _downloadProgress = MutableStateFlow(0f)
    val downloadProgress: StateFlow<Float> = _downloadProgress

    private val _isDownloading = MutableStateFlow(false)
    val isDownloading: StateFlow<Boolean> = _isDownloading

    private val _updateAvailable = MutableStateFlow(false)
    val updateAvailable: StateFlow<Boolean> = _updateAvailable

    private val _forcedUpdate = MutableStateFlow(false)
    val forcedUpdate: StateFlow<Boolean> = _forcedUpdate

    /**
     * Seconds left in the 120-second grace period, before the update becomes forced.
     */
    private val _timeLeft = MutableStateFlow(120L)
    val timeLeft: StateFlow<Long> = _timeLeft

    private val _downloadSpeed = MutableStateFlow(0.0)
    val downloadSpeed: StateFlow<Double> = _downloadSpeed

    private val _remainingSize = MutableStateFlow(0L)
    val remainingSize: StateFlow<Long> = _remainingSize

    private val _totalSize = MutableStateFlow(0L)
    val totalSize: StateFlow<Long> = _totalSize

    private val _fileName = MutableStateFlow("lumora.apk")
    val fileName: StateFlow<String> = _fileName

    private val _releaseDate = MutableStateFlow("no disponible")
    val releaseDate: StateFlow<String> = _releaseDate

    /**
     * Seeded from preferences so the date outlives this instance; "nunca" when none was ever
     * stored.
     */
    private val _lastDownloadDate = MutableStateFlow(prefs.getString("last_download_date", "nunca") ?: "nunca")
    val lastDownloadDate: StateFlow<String> = _lastDownloadDate

    /**
     * Replaced by the server's URL only when checkForUpdates gets past its https check.
     */
    private var updateUrl: String = downloadBase() + "app.apk"
    private var timerJob: Job? = null

    init {
        // Restores a countdown left pending by an earlier instance before any check runs.
        checkForForcedUpdateState()
    }

    /**
     * A stored start of 0 means no countdown is pending. Example: a start 150 s ago gives elapsed
     * 150 ≥ 120, so the update is forced with 0 left; a start 30 s ago leaves 90 s and resumes
     * ticking.
     */
    private fun checkForForcedUpdateState() {
        val startTime = prefs.getLong("timer_started_at", 0L)
        if (startTime > 0) {
            val now = System.currentTimeMillis()
            val elapsed = (now - startTime) / 1000
            if (elapsed >= 120) {
                _forcedUpdate.value = true
                _timeLeft.value = 0L
            } else {
                _timeLeft.value = 120L - elapsed
                startTimer()
            }
        }
    }

    fun checkForUpdates() {
        // Any failure, such as a timeout, bad JSON, a missing key or a non-https URL, lands in the
        // catch and reports no update.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Obtener versiones
                val url = java.net.URL(downloadBase() + "version.json")
                val connection = url.openConnection() as java.net.HttpURLConnection
                connection.connectTimeout = 5000
                val jsonStr = connection.inputStream.bufferedReader().use { it.readText() }
                connection.disconnect()
                val json = JSONObject(jsonStr)
                
                val serverVersionCode = json.getInt("versionCode")
                val serverUrl = json.getString("url")
                // require throws IllegalArgumentException, which the catch below handles, so a
                // non-https URL leaves updateUrl unchanged.
                require(Uri.parse(serverUrl).scheme.equals("https", ignoreCase = true)) {
                    "Unsupported update URL scheme"
                }
                updateUrl = serverUrl
                
                _releaseDate.value = json.optString("releaseDate", "no disponible")
                
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // longVersionCode exists from API 28; older releases only expose the deprecated
                // int versionCode.
                val currentVersionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    pInfo.longVersionCode.toInt()
                } else {
                    @Suppress("DEPRECATION")
                    pInfo.versionCode
                }

                // A higher server code is the only case that counts as an update; an equal or
                // lower one lifts any countdown and forced state.
                if (serverVersionCode > currentVersionCode) {
                    _updateAvailable.value = true
                    
                    // Si no hay un timer iniciado, iniciarlo
                    if (prefs.getLong("timer_started_at", 0L) == 0L) {
                        prefs.edit().putLong("timer_started_at", System.currentTimeMillis()).apply()
                        _timeLeft.value = 120L
                        startTimer()
                    }
                } else {
                    _updateAvailable.value = false
                    timerJob?.cancel()
                    prefs.edit().remove("timer_started_at").apply()
                    _forcedUpdate.value = false
                }
            } catch (e: Exception) {
                _updateAvailable.value = false
                e.printStackTrace()
            }
        }
    }

    /**
     * Cancelling the previous job keeps only one countdown ticking. Each tick recomputes the
     * remaining time from the stored start instead of decrementing, so time spent suspended is
     * counted: after a 40 s pause, the next tick drops by 40. forcedUpdate is set only when the
     * loop runs out, not when the job is cancelled.
     */
    private fun startTimer() {
        timerJob?.cancel()
        timerJob = CoroutineScope(Dispatchers.Main).launch {
            while (_timeLeft.value > 0) {
                delay(1000)
                val startTime = prefs.getLong("timer_started_at", 0L)
                val now = System.currentTimeMillis()
                val elapsed = (now - startTime) / 1000
                _timeLeft.value = (120L - elapsed).coerceAtLeast(0L)
            }
            // Tiempo agotado: la actualización pasa a ser obligatoria
            _forcedUpdate.value = true
        }
    }

    fun downloadAndInstallApk() {
        // The local name is fixed whatever the server calls the file; an old copy is deleted first
        // so the new download can be written there.
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "lumora_update.apk")
        if (file.exists()) file.delete()

        // Only used for display, in the StateFlow and the notification text.
        _fileName.value = updateUrl.substringAfterLast("/")
        val request = DownloadManager.Request(Uri.parse(updateUrl))
            .setTitle("Actualizando Lumora")
            .setDescription("Descargando ${_fileName.value}...")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationUri(Uri.fromFile(file))
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        downloadId = downloadManager.enqueue(request)
        _isDownloading.value = true
        trackProgress()
    }

    private fun trackProgress() {
        // Polls the DownloadManager row every 500 ms until it succeeds, fails or disappears.
        CoroutineScope(Dispatchers.IO).launch {
            var downloading = true
            var lastBytes = 0L
            var lastTime = System.currentTimeMillis()
            
            while (downloading) {
                val query = DownloadManager.Query().setFilterById(downloadId)
                val cursor = downloadManager.query(query)
                if (cursor.moveToFirst()) {
                    val bytesDownloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val bytesTotal = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))

                    _totalSize.value = bytesTotal
                    // The total reads as negative until the size is known, so the remaining size
                    // is held at 0 or more.
                    _remainingSize.value = (bytesTotal - bytesDownloaded).coerceAtLeast(0L)

                    val currentTime = System.currentTimeMillis()
                    // Speed is measured over windows of at least one second. Example: 3 MiB gained
                    // over 1.5 s gives 2.0 MB/s.
                    val timeDiff = (currentTime - lastTime) / 1000.0
                    
                    if (timeDiff >= 1.0) {
                        val bytesDiff = bytesDownloaded - lastBytes
                        val speedBps = bytesDiff / timeDiff
                        _downloadSpeed.value = speedBps / (1024.0 * 1024.0) // MB/s
                        
                        lastBytes = bytesDownloaded
                        lastTime = currentTime
                    }

                    // On success, the countdown and forced state are cleared before the installer
                    // opens, so a finished download lifts the forced update.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false
                        _downloadProgress.value = 1f
                        _isDownloading.value = false
                        
                        // Resetear el temporizador al completar la descarga
                        timerJob?.cancel()
                        prefs.edit().remove("timer_started_at").apply()
                        _forcedUpdate.value = false
                        
                        // Guardar fecha de la última descarga
                        val sdf = java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.getDefault())
                        val currentDate = sdf.format(java.util.Date())
                        prefs.edit().putString("last_download_date", currentDate).apply()
                        _lastDownloadDate.value = currentDate
                        
                        installApk()
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // On failure only the downloading flag is cleared; progress keeps its last
                        // value.
                        downloading = false
                        _isDownloading.value = false
                    } else if (bytesTotal > 0) {
                        // Progress moves only while the total is known. Example: 5 of 20 MB gives
                        // 0.25.
                        _downloadProgress.value = bytesDownloaded.toFloat() / bytesTotal.toFloat()
                    }
                } else { // Descarga cancelada: el registro ya no existe
                    // An empty cursor means the row is gone, so polling stops.
                    downloading = false
                    _isDownloading.value = false
                }
                // The cursor is closed on every pass because a new query is made each loop.
                cursor.close()
                delay(500)
            }
        }
    }

    // Base de descargas; la propiedad del sistema la apunta a otro servidor
    private fun downloadBase() = System.getProperty("castatech.download.url", "https://downloads.example/download/")

    /**
     * Does nothing if the APK is missing. The FileProvider URI plus FLAG_GRANT_READ_URI_PERMISSION
     * lets the installer read the private file. FLAG_ACTIVITY_NEW_TASK is needed because the
     * context may not be an Activity.
     */
    private fun installApk() {
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "lumora_update.apk")
        if (file.exists()) {
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            context.startActivity(intent)
        }
    }
}
