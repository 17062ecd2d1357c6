/*
 * Coroutine that also runs as a Runnable and holds a delay in milliseconds. When run, it passes
 * the result of Timeouts.timeoutException to cancelCoroutine, giving it that delay, the Delay
 * found in its context and the task itself.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import scope.AbstractCoroutine;

public final class DelayedTask
		extends AbstractCoroutine
		implements Runnable {
	public final long timeMillis;
	
	public DelayedTask(
			long timeMillis,
			Continuation cont) {
		super(cont.getContext(), cont);
		this.timeMillis = timeMillis;
	}
	
	@Override
	public String nameString() {
		// Adds the delay to the base name; for example, 500 ms gives "(timeMillis=500)".
		return super.nameString()
				+ "(timeMillis=" + timeMillis + ")";
	}
	
	@Override
	public void run() {
		var future = Timeouts
				.timeoutException(timeMillis, Delays.getDelay(getContext()), this);
		cancelCoroutine(future);
	}
	
	
}
