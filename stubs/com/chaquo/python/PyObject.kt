// Stand-in for Chaquopy's PyObject: a Jython object, with the calls the app makes on a module.
package com.chaquo.python

import org.python.core.Py

class PyObject(private val obj: org.python.core.PyObject) {

    fun put(key: String, value: Any?) = obj.__setattr__(key, Py.java2py(value))

    fun callAttr(key: String, vararg args: Any?) = PyObject(obj.invoke(key, Py.javas2pys(*args)))
}
