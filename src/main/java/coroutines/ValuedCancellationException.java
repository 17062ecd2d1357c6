/*
 * CancellationException that also carries the JobHandle behind it; marking that field transient
 * keeps it out of Java serialization.
 */
package coroutines;

import java.util.concurrent.CancellationException;

public final class ValuedCancellationException
		extends CancellationException {
	public final transient JobHandle cause;
	
	public ValuedCancellationException(String message, JobHandle cause) {
		super(message);
		this.cause = cause;
	}
	
	/**
	 * The job handle defaults to null.
	 */
	public ValuedCancellationException(String message) {
		this(message, null);
	}
	
}
