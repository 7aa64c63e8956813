// Stand-in for Chaquopy's AndroidPlatform: on the JVM there is no device runtime to set up.
package com.chaquo.python.android

import android.content.Context

class AndroidPlatform(context: Context)
