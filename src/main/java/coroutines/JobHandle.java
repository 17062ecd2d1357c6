package coroutines;

/**
 * A job as its children and its cancellation exceptions know it: the parent passed to HandlerJob
 * and CancellableHandler, and the cause a ValuedCancellationException carries.
 */
public interface JobHandle {
	
}
