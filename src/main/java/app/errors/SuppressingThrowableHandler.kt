package app.errors

import app.platform.BaseThrowableHandler

/**
 * [BaseThrowableHandler] that uses the native `Throwable.addSuppressed` when the
 * API level is unknown or at least 19, and otherwise defers to the base implementation.
 */
abstract class SuppressingThrowableHandler : BaseThrowableHandler() {

    /**
     * Null counts as at least 19, so when SDK_INT cannot be read the JVM's own addSuppressed is
     * used. The value is read once, when SdkInfo is first used.
     */
    private val isSdkAtLeast19: Boolean =
        SdkInfo.sdkInt == null || SdkInfo.sdkInt >= 19

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast19) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    /**
     * Reads android.os.Build.VERSION.SDK_INT through reflection, so no Android
     * class is needed at load time. Null when the value cannot be read or is
     * not positive.
     */
    private object SdkInfo {
        val sdkInt: Int? = run {
            val reflective = try {
                val buildVersionClass = Class.forName("android.os.Build\$VERSION")
                val field = buildVersionClass.getField("SDK_INT")
                field.get(null) as? Int
            } catch (_: Throwable) {
                null
            }
            // A zero or negative reading is treated as unreadable, so it also selects the native
            // path.
            reflective?.takeIf { it > 0 }
        }
    }
}
