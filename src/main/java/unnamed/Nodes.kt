package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

typealias TaskScope = CoroutineScope
typealias LaunchStart = CoroutineStart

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

object Launcher {
    /** Launches [task] in [scope]; bit 0 of [defaults] leaves [context] at its default. */
    fun launch(scope: TaskScope, context: CoroutineContext?, start: LaunchStart, task: NodeTask, defaults: Int) =
        scope.launch(if ((defaults and 1) != 0) EmptyCoroutineContext else context!!, start) { task.run() }
}
