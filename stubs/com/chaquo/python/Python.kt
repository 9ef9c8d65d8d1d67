// Stand-in for Chaquopy's com.chaquo.python.Python (the embedded CPython, not served by Maven
// Central): runs each module call in the machine's python3, with the app's Python sources
// (src/main/python, or the folder named by the system property chaquopy.python.path) and the
// system's packages (Debian's yt-dlp) on its path.
package com.chaquo.python

import java.io.File
import java.util.concurrent.TimeUnit

class Python private constructor(private val platform: Platform) {

    /** Where the stand-in finds the interpreter and the Python sources. */
    abstract class Platform {
        open val sourceDirectory: File
            get() = File(System.getProperty("chaquopy.python.path") ?: "src/main/python").absoluteFile

        open val executable: String
            get() = System.getProperty("chaquopy.python.executable")
                ?: listOf("/usr/bin/python3").firstOrNull { File(it).canExecute() }
                ?: "python3"
    }

    fun getModule(name: String): PyObject = PyObject.Module(this, name)

    /** Calls [module].[function] with [arguments] in a fresh interpreter and returns its result as text. */
    internal fun call(module: String, function: String, arguments: List<Any?>): String {
        val polled = arguments.filter { it != null && it !is String && it !is Number && it !is Boolean }
        val encoded = arguments.map { argument ->
            when (argument) {
                null -> "None"
                is String -> "json.loads(${quote(quoteJson(argument))})"
                is Boolean -> if (argument) "True" else "False"
                is Number -> argument.toString()
                else -> "_Proxy()"
            }
        }
        val script = buildString {
            append("import sys, json, importlib\n")
            append("class _Proxy:\n    def isCancelled(self):\n        return False\n")
            append("_result = importlib.import_module(${quote(module)}).${function}(${encoded.joinToString(", ")})\n")
            append("sys.stdout.write(str(_result))\n")
        }
        val process = ProcessBuilder(platform.executable, "-c", script)
            .directory(platform.sourceDirectory)
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .also { builder ->
                builder.environment()["PYTHONPATH"] = platform.sourceDirectory.path
                builder.environment()["PYTHONIOENCODING"] = "utf-8"
            }
            .start()
        process.outputStream.close()
        val output = StringBuilder()
        val reader = Thread { output.append(process.inputStream.bufferedReader(Charsets.UTF_8).readText()) }
        reader.start()
        // Java objects cannot cross into the child process; one that answers isCancelled() is
        // polled here instead, and the child is ended once it reports true.
        while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
            if (polled.any { cancelled(it!!) }) {
                process.destroyForcibly()
                process.waitFor()
                reader.join()
                throw PyException("KeyboardInterrupt: cancelled")
            }
        }
        reader.join()
        if (process.exitValue() != 0) throw PyException("Python exited with ${process.exitValue()}")
        return output.toString()
    }

    private fun cancelled(value: Any): Boolean = try {
        value.javaClass.getMethod("isCancelled").invoke(value) == true
    } catch (_: ReflectiveOperationException) {
        false
    }

    private fun quote(text: String): String = "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'"

    private fun quoteJson(text: String): String = buildString {
        append('"')
        for (character in text) {
            when {
                character == '"' -> append("\\\"")
                character == '\\' -> append("\\\\")
                character < ' ' || character > '~' -> append("\\u%04x".format(character.code))
                else -> append(character)
            }
        }
        append('"')
    }

    companion object {
        @Volatile
        private var instance: Python? = null

        @JvmStatic
        fun isStarted(): Boolean = instance != null

        @Synchronized
        @JvmStatic
        fun start(platform: Platform) {
            check(instance == null) { "Python already started" }
            instance = Python(platform)
        }

        @JvmStatic
        fun getInstance(): Python = instance ?: throw IllegalStateException("Python is not started")
    }
}

/** Stand-in for Chaquopy's PyObject: a module, or the text result of a call. */
abstract class PyObject {
    abstract fun callAttr(name: String, vararg arguments: Any?): PyObject

    internal class Module(private val python: Python, private val name: String) : PyObject() {
        override fun callAttr(name: String, vararg arguments: Any?): PyObject =
            Text(python.call(this.name, name, arguments.toList()))

        override fun toString(): String = "<module '$name'>"
    }

    internal class Text(private val value: String) : PyObject() {
        override fun callAttr(name: String, vararg arguments: Any?): PyObject =
            throw PyException("AttributeError: 'str' object attribute '$name' is not callable here")

        override fun toString(): String = value
    }
}

/** Stand-in for Chaquopy's PyException: an error raised in Python. */
class PyException(message: String) : RuntimeException(message)
