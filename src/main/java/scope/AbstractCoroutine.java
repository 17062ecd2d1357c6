/*
 * A coroutine job that starts active through super(true) and keeps the context and continuation it
 * was built with. Cancelling goes through the same one-time makeCompleting as normal completion,
 * so whichever comes first decides the final state.
 */
package scope;

import coroutines.CompletedExceptionally;
import coroutines.JobSupport;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * A coroutine that runs in the context of the continuation uCont it was started for.
 */
public abstract class AbstractCoroutine
		extends JobSupport {
	public final CoroutineContext context;
	public final Continuation uCont;
	
	public AbstractCoroutine(CoroutineContext context, Continuation uCont) {
		super(true);
		this.context = context;
		this.uCont = uCont;
	}
	
	public final CoroutineContext getContext() {
		return context;
	}
	
	/**
	 * getSimpleName gives an empty string for an anonymous subclass.
	 */
	public String nameString() {
		return getClass().getSimpleName();
	}
	
	/**
	 * Ends this coroutine with cause; false when it has ended already.
	 */
	public final boolean cancelCoroutine(Throwable cause) {
		return makeCompleting(new CompletedExceptionally(cause, false));
	}
	
}
