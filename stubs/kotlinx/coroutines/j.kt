// Stand-in for kotlinx.coroutines.j: the app calls obfuscated Dispatchers getters copied from a
// decompiled build; the real kotlinx-coroutines has no such class, so these map to real dispatchers.
package kotlinx.coroutines

object j {
    fun case__2(): CoroutineDispatcher = Dispatchers.IO

    fun int__3(): CoroutineDispatcher = Dispatchers.Main

    fun if__3(): CoroutineDispatcher = Dispatchers.IO
}
