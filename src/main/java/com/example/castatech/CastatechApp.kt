package com.example.castatech

import android.app.Application
import androidx.work.Configuration

// WorkManager se inicializa bajo demanda con esta configuración (sin depender de androidx.startup)
class CastatechApp : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
