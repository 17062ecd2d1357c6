/*
 * Reads the context's ContinuationInterceptor and casts it to Delay; a missing interceptor also
 * gives null, since instanceof on null is false.
 */
package coroutines;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Delay;

public abstract class Delays {
	
	/**
	 * The context's dispatcher when it can delay, otherwise null.
	 */
	public static Delay getDelay(CoroutineContext context) {
		CoroutineContext.Element interceptor = context.get(ContinuationInterceptor.Key);
		return interceptor instanceof Delay ? (Delay) interceptor : null;
	}
	
}
