package com.selbelio.OVFEditor.editor

import android.app.Application
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.channel_id
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.job

/**
 * Keeps the process alive while a video export runs. Each export holds a [Lease]; while any
 * lease is held and the app is not visible, the service runs in the foreground with a
 * notification. When the system stops the service before the leases are closed, their jobs are
 * cancelled and the leases report [Lease.interrupted].
 */
class EditorVideoExportService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (leases.isEmpty()) {
            stopSelf()
            return START_NOT_STICKY
        }
        if (leases.any { !it.visible }) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                } else {
                    startForeground(NOTIFICATION_ID, notification())
                }
            } catch (_: RuntimeException) {
                // The system refused the foreground start: the export cannot outlive the app.
                interruptAll()
                stopSelf()
            }
        } else {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        return START_NOT_STICKY
    }

    override fun onTimeout(startId: Int, fgsType: Int) {
        interruptAll()
        stopSelf()
    }

    override fun onDestroy() {
        interruptAll()
        super.onDestroy()
    }

    private fun notification(): Notification =
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, channel_id)
        else @Suppress("DEPRECATION") Notification.Builder(this))
            .setSmallIcon(R.drawable.ovf_icon_monochrome)
            .setContentTitle(getString(R.string.preparing_share))
            .setOngoing(true)
            .setProgress(0, 0, true)
            .build()

    /** One running export's hold on the service. */
    class Lease internal constructor(private val app: Application, private val job: Job) : Closeable {
        @Volatile
        var interrupted: Boolean = false
            private set

        @Volatile
        internal var visible: Boolean = true
            private set

        private var closed = false

        /** Tells whether the app is visible; while it is not, the service holds the foreground. */
        fun setForeground(visible: Boolean) {
            if (closed || this.visible == visible) return
            this.visible = visible
            start(app)
        }

        internal fun interrupt() {
            if (closed) return
            interrupted = true
            job.cancel()
        }

        override fun close() {
            if (closed) return
            closed = true
            leases.remove(this)
            if (leases.isEmpty()) {
                app.stopService(Intent(app, EditorVideoExportService::class.java))
            }
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 7006

        private val leases = java.util.concurrent.CopyOnWriteArraySet<Lease>()

        fun begin(app: Application, scope: CoroutineScope): Lease = begin(app, scope.coroutineContext.job)

        fun begin(app: Application, job: Job): Lease {
            val lease = Lease(app, job)
            leases.add(lease)
            start(app)
            return lease
        }

        private fun start(app: Application) {
            try {
                app.startService(Intent(app, EditorVideoExportService::class.java))
            } catch (_: IllegalStateException) {
                // Not allowed from the background: nothing keeps the export alive.
                interruptAll()
            }
        }

        private fun interruptAll() {
            leases.forEach { it.interrupt() }
        }
    }
}
