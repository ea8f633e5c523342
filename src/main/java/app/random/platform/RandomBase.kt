/*
 * Subclasses decide which java.util.Random instance defaultRandom returns.
 */
package app.random.platform

import java.util.Random

abstract class RandomBase {
    abstract fun defaultRandom(): Random
}
