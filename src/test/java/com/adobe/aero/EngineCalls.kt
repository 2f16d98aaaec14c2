package com.adobe.aero

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream

/** Collects what the engine stand-in reports on System.err ("[engine] call(args)") while open. */
class EngineCalls : AutoCloseable {
    /**
     * Put back on close.
     */
    private val original = System.err
    private val buffer = ByteArrayOutputStream()

    init {
        // Each byte goes to the original stream and into the buffer. Writes are locked because
        // other threads may write too.
        System.setErr(PrintStream(object : OutputStream() {
            override fun write(b: Int) {
                original.write(b)
                synchronized(buffer) { buffer.write(b) }
            }
        }, true))
    }

    /** Whole lines only: the last piece is empty or a line still being written. */
    fun calls(): List<String> = synchronized(buffer) { buffer.toString() }
        .lines().dropLast(1).filter { it.startsWith("[engine] ") }.map { it.removePrefix("[engine] ") }

    /**
     * Only restores stderr; calls() still reads what was collected.
     */
    override fun close() = System.setErr(original)
}
