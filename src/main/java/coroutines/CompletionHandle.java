/*
 * Adds only a failing completion to JobHandle; no success counterpart is declared.
 */
package coroutines;

/**
 * A job that its owner completes from outside.
 */
public interface CompletionHandle
		extends JobHandle {
	
	boolean completeExceptionally(Throwable cause);
	
}
