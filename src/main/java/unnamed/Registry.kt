/*
 * Registry maps each key to one state, and a new state starts active.
 */
package unnamed

class RegistryLock
class EntryKey

class EntryState(var active: Boolean = true) {
    fun isActive() = active
}

class Registry {
    val lock = RegistryLock()
    val entries = HashMap<EntryKey, EntryState>()
}
