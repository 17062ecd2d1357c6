/*
 * Keeps a job's one-time completion. makeCompleting and isActive share the completed flag under
 * the object's lock, so the first proposed state wins and the job reads as inactive from then on.
 * attachParent records a handle only for JobSupport parents.
 */
package coroutines;

/**
 * A job that completes once: makeCompleting stores its final state, which is the value it ended
 * with or a CompletedExceptionally. A child job is tied to its parent by attachParent.
 */
public class JobSupport
		implements JobHandle {
	/**
	 * Fixed at construction. isActive also needs completed to be false, so a job that started
	 * active turns inactive once it completes.
	 */
	private final boolean active;
	private boolean completed;
	private Object state;
	private NodeList parentHandle;
	
	/**
	 * active is false for a job that is created but not started yet.
	 */
	public JobSupport(boolean active) {
		this.active = active;
	}
	
	/**
	 * Only a JobSupport parent is tracked; with any other parent, or none, getParentHandle stays
	 * null.
	 */
	public final void attachParent(JobHandle parent) {
		parentHandle = parent instanceof JobSupport
				? new NodeList((JobSupport) parent) : null;
	}
	
	public final Object getParentHandle() {
		return parentHandle;
	}
	
	public final synchronized boolean isActive() {
		return active && !completed;
	}
	
	/**
	 * Whether this job handles the exceptions of its children itself.
	 */
	public boolean isSupervisor() {
		return false;
	}
	
	/**
	 * Whether cancelling this job completes it at once.
	 */
	public boolean onCancelComplete() {
		return false;
	}
	
	/**
	 * Returns false, and keeps the first state, when the job has completed already.
	 */
	public final synchronized boolean makeCompleting(Object proposedUpdate) {
		// A second call, such as a cancel after a normal finish, gets false here and leaves the
		// first state in place.
		if (completed) return false;
		state = proposedUpdate;
		completed = true;
		return true;
	}
	
}
