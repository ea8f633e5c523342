/*
 * Caches one value built lazily from the first argument given, using double-checked locking; later
 * arguments are ignored and the creator is released after use.
 */
package app.billing.ui

abstract class SynchronizedLazy<T, A>(creator: (A) -> T) {
    @Volatile private var cachedValue: Any? = null
    private var initializer: ((A) -> T)? = creator

    fun getValue(arg: A): T {
        return cachedValue?.let {
            @Suppress("UNCHECKED_CAST")
            it as T
        } ?: synchronized(this) {
            (cachedValue ?: initializer!!(arg).also {
                cachedValue = it
                initializer = null
            }).let {
                @Suppress("UNCHECKED_CAST")
                it as T
            }
        }
    }
}
