package app.lifecycle

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.LifecycleOwner

/**
 * Provides a LifecycleOwner for Composables.
 * Reuses Compose UI's own LocalLifecycleOwner when it can be found and is not deprecated,
 * otherwise falls back to a local that fails when no owner is provided.
 */
val LocalLifecycleOwner: ProvidableCompositionLocal<LifecycleOwner> =
    runCatching {
        // Any failure here, such as a missing class or method or a null class loader, falls
        // through to the local below.
        val classLoader = LifecycleOwner::class.java.classLoader!!
        val getLocalLifecycleOwner = classLoader
            .loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt")
            .getMethod("getLocalLifecycleOwner")
        // A deprecated getter yields null, so the fallback local is used instead.
        if (getLocalLifecycleOwner.annotations.any { it is Deprecated }) {
            null
        } else {
            @Suppress("UNCHECKED_CAST")
            getLocalLifecycleOwner.invoke(null) as? ProvidableCompositionLocal<LifecycleOwner>
        }
    }.getOrNull() ?: staticCompositionLocalOf {
        // Throws only when read with no owner provided above.
        error("CompositionLocal LocalLifecycleOwner not present")
    }
