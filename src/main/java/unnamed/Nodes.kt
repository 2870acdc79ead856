/*
 * A TreeNode holds its children and listeners, and running a NodeTask calls every listener of its
 * node in the order they were added.
 */
package unnamed

import kotlin.coroutines.Continuation

class NodeEntry

class TreeNode {
    val children = mutableListOf<TreeNode>()
    val listeners = mutableListOf<NodeListener>()
}

fun interface NodeListener {
    fun onStart(node: TreeNode)
}

/** A node's task: tells each listener of [node] that it started. */
class NodeTask(val node: TreeNode, val completion: Continuation<Unit>?) {
    fun run() = node.listeners.forEach { it.onStart(node) }
}
