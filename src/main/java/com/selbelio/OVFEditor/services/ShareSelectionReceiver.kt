package com.selbelio.OVFEditor.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives the system chooser's choice for a share started by [MediaHandoffs.chooser]. */
class ShareSelectionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        MediaHandoffs.selected(context, intent)
    }
}
