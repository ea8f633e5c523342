/*
 * Adds a suppressed exception to a cause. It calls Throwable.addSuppressed directly when the
 * Android SDK level is at least 19 or cannot be read, and otherwise uses the reflective base-class
 * path. The level is read once, by reflection, when the nested object is first used.
 */
package app.suppression

import app.throwable.ReflectiveSuppressStrategy

abstract class AndroidSuppressStrategy : ReflectiveSuppressStrategy() {
    // An unknown SDK level is treated as new enough
    private fun isSdkAtLeast(version: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        return sdkInt == null || sdkInt >= version
    }

    open override fun addSuppressed(cause: Throwable, exception: Throwable) {
        when {
            isSdkAtLeast(19) -> cause.addSuppressed(exception)
            else -> super.addSuppressed(cause, exception)
        }
    }

    private object SdkVersion {
        /**
         * Null wherever the class cannot be loaded, which then leaves sdkInt null as well.
         */
        private val buildVersionClass: Class<*>? = try {
            Class.forName("android.os.Build\$VERSION")
        } catch (e: Throwable) {
            null
        }

        /**
         * A lookup failure, a non-Int value or a value of zero or less all give null.
         */
        val sdkInt: Int? = try {
            (buildVersionClass
                ?.getField("SDK_INT")
                ?.get(null) as? Int)
                ?.takeIf { it > 0 }
        } catch (e: Throwable) {
            null
        }
    }
}
