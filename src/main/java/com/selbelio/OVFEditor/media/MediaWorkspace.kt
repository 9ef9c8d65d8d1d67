package com.selbelio.OVFEditor.media

import com.alnonix.fetchengine.FetchConfiguration

internal val saveFetchConfiguration = FetchConfiguration(
    100,
    1,
)
