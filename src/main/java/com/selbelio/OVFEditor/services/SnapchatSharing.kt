package com.selbelio.OVFEditor.services

/** The analytics destination for a share destination. */
internal val ShareDestination.metric
    get() = if (this == ShareDestination.SNAPCHAT) {
        OVFAnalytics.Destination.SNAPCHAT
    } else {
        OVFAnalytics.Destination.MORE
    }
