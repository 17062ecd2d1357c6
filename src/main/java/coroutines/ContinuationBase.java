package coroutines;

/**
 * A job whose result is read later; CoroutineResumer completes it with a value or an exception.
 */
public interface ContinuationBase
		extends JobHandle {
	
}
