/*
 * An immutable pair of a cause and a handled flag; CancellableHandler builds it with handled
 * false.
 */
package coroutines;

/**
 * The final state of a job that ended with an exception.
 */
public class CompletedExceptionally {
	public final Throwable cause;
	public final boolean handled;
	
	public CompletedExceptionally(Throwable cause, boolean handled) {
		this.cause = cause;
		this.handled = handled;
	}
	
	/**
	 * Default-argument bridge: bit 1 of mask means handled was omitted, so false is used. The
	 * argument marker is ignored.
	 */
	public CompletedExceptionally(Throwable cause, boolean handled, int mask, Object marker) {
		// Example: mask 2 with handled true gives false, mask 0 keeps true.
		this(cause, (mask & 2) == 0 && handled);
	}
	
}
