/*
 * File helpers that create directories or files, returning the receiver.
 */
package app.location

import java.io.File

fun File.createFileWithParents(): File = apply {
    parentFile?.createDirectories()
    createNewFile()
}

fun File.createDirectories(): File = apply { mkdirs() }
