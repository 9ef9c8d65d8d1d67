package com.selbelio.OVFEditor

/**
 * Top-level constant, shared across the package as the notification channel id.
 */
const val channel_id = "ovf_editor"

const val channel_name = "com.selbelio.OVFEditor"
