/*
 * Builds Handler-backed dispatchers and creates the main-looper dispatcher once, when this object
 * is first used. When an async Handler is asked for, it is obtained by reflection in a way that
 * depends on the API level.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatchers {
    @Volatile
    private var choreographer: Choreographer? = null

    fun createDispatcher(handler: Handler, name: String): HandlerDispatcher {
        return HandlerContext(handler, name)
    }

    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async) {
            return Handler(looper)
        }
        // From API 28 the public static createAsync factory is looked up and invoked by
        // reflection, with a null receiver.
        if (Build.VERSION.SDK_INT >= 28) {
            val createAsync = Handler::class.java.getDeclaredMethod(
                "createAsync",
                *arrayOf<Class<*>>(Looper::class.java)
            )
            return createAsync.invoke(null, *arrayOf<Any>(looper)) as Handler
        }
        // Below API 28 the async Handler is only reachable through its hidden constructor
        return try {
            Handler::class.java.getDeclaredConstructor(
                *arrayOf<Class<*>>(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    java.lang.Boolean.TYPE
                )
            ).newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            // If the hidden constructor is absent, this falls back to an ordinary synchronous
            // Handler.
            Handler(looper)
        }
    }

    /**
     * Null instead of an exception when building the async main Handler or its context fails.
     */
    val main: HandlerDispatcher? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()
}
