/*
 * Walks a file or directory tree lazily as a Sequence, using a stack of nodes that each hand out
 * their own root and their children one at a time. WalkIterator pushes a node for each
 * subdirectory it reaches and pops nodes once they are exhausted, so the traversal is depth-first.
 * direction decides whether a directory is yielded before or after its entries, and here it is
 * fixed to BOTTOM_UP. Child order follows File.listFiles.
 */
package app.filewalk

import java.io.File
import java.util.ArrayDeque

class FileTree(val root: File) : Sequence<File> {

    abstract class Node(val root: File) {
        abstract fun nextFile(): File?
    }

    abstract class DirectoryNode(rootDir: File) : Node(rootDir)

    override fun iterator(): Iterator<File> {
        /**
         * Each call starts a fresh walk with its own stack, so the sequence can be iterated more
         * than once.
         */
        return WalkIterator()
    }

    inner class WalkIterator() : AbstractIterator<File>() {
        val stack = ArrayDeque<Node>()

        init {
            // A root that is neither a directory nor a file, such as a missing path, gives an
            // empty walk.
            if (root.isDirectory) {
                stack.push(createNode(root))
            }else if (root.isFile) {
                stack.push(FileNode(root))
            } else {
                // nothing to walk: mark the iterator as done
                done()
            }
        }

        /**
         * Takes the next file from the node on top of the stack. An exhausted node is dropped; a
         * directory met below the top is pushed and walked in turn, so in bottom-up order it comes
         * after its entries.
         */
        override fun computeNext() {
            while (true) {
                val node = stack.peek()
                if (node == null) {
                    done()
                    return
                }
                val file = node.nextFile()
                if (file == null) {
                    stack.pop()
                } else if (file == node.root || !file.isDirectory || stack.size >= maxDepth) {
                    setNext(file)
                    return
                } else {
                    stack.push(createNode(file))
                }
            }
        }

        /**
         * Only TOP_DOWN and BOTTOM_UP are accepted; any other direction value throws.
         */
        fun createNode(file: File): DirectoryNode {
            return when (direction) {
                TOP_DOWN -> {
                    TopDownDirectoryNode(file)
                }

                BOTTOM_UP -> {
                    BottomUpDirectoryNode(file)
                }

                else -> throw NoWhenBranchMatchedException()
            }
        }

        inner class FileNode(rootFile: File) : Node(rootFile) {
            var visited = false

            /**
             * Yields its single file once, then reports exhaustion with null.
             */
            override fun nextFile(): File? {
                if (visited) {
                    return null
                } else {
                    visited = true
                    return root
                }
            }
        }

        inner class TopDownDirectoryNode(rootDir: File) : DirectoryNode(rootDir) {

            var rootVisited = false
            var children: Array<File>? = null
            var childIndex = 0

            /**
             * Yields the directory first and lists its children on the next call; a null or empty
             * listing ends the node right after the directory itself.
             */
            override fun nextFile(): File? {
                if (!rootVisited) {
                    rootVisited = true
                    return root
                }
                val childrenValue = children
                if (childrenValue != null && childIndex >= childrenValue.size) {
                    return null
                }
                if (children == null) {
                    children = root.listFiles()
                    if (children == null || children!!.isEmpty()) {
                        return null
                    }
                }
                return children!![childIndex++]
            }
        }

        inner class BottomUpDirectoryNode(rootDir: File) : DirectoryNode(rootDir) {

            var rootVisited = false
            var children: Array<File>? = null
            var childIndex = 0
            var listFailed = false

            /**
             * Lists children on the first call. If listFiles returns null, listFailed stops
             * further attempts and the directory is still yielded once, after any children.
             */
            override fun nextFile(): File? {
                if (!listFailed && children == null) {
                    children = root.listFiles()
                    if (children == null) {
                        listFailed = true
                    }
                }
                val childrenValue = children
                if (childrenValue != null && childIndex < childrenValue.size) {
                    return childrenValue[childIndex++]
                } else if(!rootVisited) {
                    rootVisited = true
                    return root
                } else {
                    return null
                }
            }
        }
    }

    /**
     * Fixed at BOTTOM_UP, which FileDeleter relies on so that directories come after their
     * contents.
     */
    val direction: Int = BOTTOM_UP
    /**
     * At Int.MAX_VALUE the depth check in computeNext never stops descent in practice.
     */
    val maxDepth: Int = Int.MAX_VALUE

    companion object {
        const val TOP_DOWN = 1
        const val BOTTOM_UP = 2
    }
}
