/*
 * Implements DisposableEffectResult so that disposing the effect detaches the given observer.
 */
package app.presentation.main

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleObserver

/**
 * Disposer that removes a lifecycle observer when detached.
 */
class LifecycleObserverRemover(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Without this removal the observer stays registered on the lifecycle after the effect is
        // gone.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
