// Stand-in for Chaquopy's com.chaquo.python.android.AndroidPlatform (see Python.kt in this folder).
package com.chaquo.python.android

import android.content.Context
import com.chaquo.python.Python

@Suppress("UNUSED_PARAMETER")
class AndroidPlatform(context: Context) : Python.Platform()
