/*
 * Deletes a file or a whole directory tree by walking it bottom-up with FileTree, so each
 * directory is tried only after its entries.
 */
package app.filewalk

import java.io.File

open class FileDeleter {
    companion object {
        @JvmStatic
        fun deleteRecursively(f: File): Boolean {
            var res = true
            val fileTree = FileTree(f)
            val iterator = fileTree.iterator()
            while(iterator.hasNext()) {
                val it = iterator.next()
                // A failed delete counts only if the file still exists, and the walk goes on, so
                // other entries are still removed when the result is false; a missing root gives
                // true.
                if (!it.delete() && it.exists()) {
                    res = false
                }
            }
            return res
        }
    }
}
