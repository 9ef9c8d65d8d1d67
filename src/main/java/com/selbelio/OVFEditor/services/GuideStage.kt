package com.selbelio.OVFEditor.services

/** Where the first-use guide stands: its two pages, then done. */
enum class GuideStage { WELCOME, GUIDE, COMPLETE }
