/*
 * Casts a value to the receiver's class, or yields null when it isn't an instance.
 */
package castutil

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.safeCastTo(value: Any?): T? = if (isInstance(value)) value as T else null
