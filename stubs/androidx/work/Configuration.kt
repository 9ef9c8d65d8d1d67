// Stand-in for androidx.work.Configuration and Configuration.Provider of AndroidX WorkManager: the
// application hands WorkManager its configuration on demand (no work is scheduled by the app).
package androidx.work

class Configuration private constructor() {
    class Builder {
        fun build(): Configuration = Configuration()
    }

    interface Provider {
        val workManagerConfiguration: Configuration
    }
}
