/*
 * Builds the exception a timed-out wait cancels with. For 500, the message reads "Timed out
 * waiting for 500 ms".
 */
package coroutines;

import kotlinx.coroutines.Delay;

public abstract class Timeouts {
	
	/**
	 * The exception that cancels coroutine after time ms. The delay that timed it is not part of
	 * the message.
	 */
	public static ValuedCancellationException timeoutException(long time, Delay delay, JobHandle coroutine) {
		return new ValuedCancellationException("Timed out waiting for " + time + " ms", coroutine);
	}
	
}
