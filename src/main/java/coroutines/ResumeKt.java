/*
 * Static helpers: one builds a CancellableHandler for a parent, one applies a default-argument bit
 * mask before doing the same, and resumeSafely routes a result value to the matching resume
 * method.
 */
package coroutines;

import result.Result;

public abstract class ResumeKt {
	
	public static final CoroutineResumer createCancellable(JobHandle parent) {
		return new CancellableHandler(parent);
	}
	
	public static CoroutineResumer createCancellableDefault(JobHandle parent, int i, Object o) {
		// Bit 0 of the mask discards the given parent; for example, i = 1 builds a handler with a
		// null parent.
		if ((i & 1) != 0)
			parent = null;
		return createCancellable(parent);
	}
	
	public static final boolean resumeSafely(CoroutineResumer resumer, Object value) {
		Throwable exception;
		// A value that carries an exception goes to resumeWithException, and any other value is
		// passed on unchanged.
		if ((exception = Result.exceptionOf(value)) == null)
			return resumer.resumeWithValue(value);
		else
			return resumer.resumeWithException(exception);
	}
	
	
}
