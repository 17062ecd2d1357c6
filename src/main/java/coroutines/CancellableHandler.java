/*
 * Attaches to its parent on construction; both resume methods go through makeCompleting, an
 * exception wrapped as CompletedExceptionally with handled false, and return its boolean.
 */
package coroutines;

/**
 * A job completed from outside with a value or an exception; the first completion wins.
 */
public final class CancellableHandler
		extends JobSupport
		implements CoroutineResumer {
	
	public CancellableHandler(JobHandle parent) {
		super(true);
		attachParent(parent);
	}
	
	@Override
	public boolean resumeWithValue(Object value) {
		return makeCompleting(value);
	}
	
	@Override
	public boolean resumeWithException(Throwable exception) {
		return makeCompleting(new CompletedExceptionally(exception, false));
	}
	
}
