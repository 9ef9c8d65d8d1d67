package com.selbelio.OVFEditor.services

/** A newer version offered by the store; a required one is a new major version. */
data class StoreUpdate(val version: String, val required: Boolean)
