package com.selbelio.OVFEditor.editor

import com.alnonix.opticengine.core.EditorTool
import com.selbelio.OVFEditor.services.OVFAnalytics

private val EditorTool.analyticsTool: OVFAnalytics.Tool
    get() = when (this) {
        EditorTool.TRANSFORM -> OVFAnalytics.Tool.TRANSFORM
        EditorTool.FILTERS -> OVFAnalytics.Tool.FILTERS
        EditorTool.ADJUST -> OVFAnalytics.Tool.ADJUST
        EditorTool.FOCUS -> OVFAnalytics.Tool.FOCUS
        EditorTool.TRIM -> OVFAnalytics.Tool.TRIM
        EditorTool.AUDIO -> OVFAnalytics.Tool.AUDIO
    }
