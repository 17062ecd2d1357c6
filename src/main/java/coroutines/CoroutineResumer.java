/*
 * Continuation resumed with either a value or a Throwable.
 */
package coroutines;

public interface CoroutineResumer
		extends ContinuationBase {
	
	boolean resumeWithValue(Object value);
	
	boolean resumeWithException(Throwable exception);
	
}
