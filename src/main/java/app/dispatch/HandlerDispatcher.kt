/*
 * Sealed base for Handler-backed main dispatchers that support delays and whose immediate variant
 * must itself be a HandlerDispatcher.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Coroutine dispatcher backed by an Android [android.os.Handler], with an
 * [immediate] variant.
 */
public sealed class HandlerDispatcher : MainCoroutineDispatcher(), Delay {
    abstract override val immediate: HandlerDispatcher
}
