/*
 * Adds a suppressed exception through a Throwable method that is found by reflection, and does
 * nothing when no such method exists. By default createStrategy returns a no-op strategy.
 */
package app.throwable

import java.lang.reflect.Method
import strategy.NoopSuppressStrategy
import strategy.SuppressStrategy

abstract class ReflectiveSuppressStrategy {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): SuppressStrategy = NoopSuppressStrategy()

    private object SuppressedMethods {
        private val throwableMethods: Array<Method> = Throwable::class.java.methods
        // Matches on the name addSuppressed and a last parameter of type Throwable; the first
        // public method that matches is used.
        val addSuppressedMethod: Method? = throwableMethods
            .firstOrNull { it.name == "addSuppressed" && it.parameterTypes.lastOrNull() == Throwable::class.java }
        val getSuppressedMethod: Method? = throwableMethods
            .firstOrNull { it.name == "getSuppressed" }
    }
}
