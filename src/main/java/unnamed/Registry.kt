package unnamed

typealias EntryMap = HashMap<EntryKey, EntryState>

class RegistryLock
class EntryKey

class EntryState(var active: Boolean = true) {
    fun isActive() = active
}

class Registry {
    val lock = RegistryLock()
    val entries = EntryMap()
}
