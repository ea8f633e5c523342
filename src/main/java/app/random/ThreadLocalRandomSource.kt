/*
 * Supplies the calling thread's ThreadLocalRandom as the default Random for RandomBase.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import app.random.platform.RandomBase

class ThreadLocalRandomSource : RandomBase() {
  override fun defaultRandom(): Random = ThreadLocalRandom.current()
}
