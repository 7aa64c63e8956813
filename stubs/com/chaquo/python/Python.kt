// Stand-in for Chaquopy's Python, which runs only on a device: the app's Python sources run in
// Jython on the JVM, imported from the class path (src/main/python).
package com.chaquo.python

import com.chaquo.python.android.AndroidPlatform

import org.python.core.imp

class Python private constructor() {

    fun getModule(name: String) = PyObject(imp.importName(name, true))

    companion object {
        @Volatile
        private var instance: Python? = null

        fun isStarted() = instance != null

        fun start(platform: AndroidPlatform) {
            instance = Python()
        }

        fun getInstance() = instance!!
    }
}
