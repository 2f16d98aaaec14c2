package util

import java.io.File

/**
 * mkdirs returns false for a directory that already exists, which is why isDirectory is checked as
 * well.
 */
object FileUtils {
    /** Creates the directory and its missing parents; true when it exists afterwards. */
    fun mkdirs(directory: File): Boolean = directory.mkdirs() || directory.isDirectory
}
