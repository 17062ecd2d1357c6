/*
 * Job that attaches to a parent when built and records once whether any ancestor job reports
 * itself as a supervisor. It answers true to onCancelComplete. completeExceptionally wraps the
 * cause in a CompletedExceptionally and hands it to makeCompleting.
 */
package coroutines;

public class HandlerJob
		extends JobSupport
		implements CompletionHandle {
	public final boolean supervisor;
	
	public HandlerJob(JobHandle parent) {
		super(true);
		
		attachParent(parent);
		// hasSupervisorAncestor reads getParentHandle, so it is called only after attachParent.
		supervisor = hasSupervisorAncestor();
		
	}
	
	
	// Walks up the chain of parent jobs until one of them reports itself as a supervisor.
	public final boolean hasSupervisorAncestor() {
		// A parent handle that is not a NodeList, or a NodeList with no job, ends the search with
		// false.
		NodeList list
				= getParentHandle() instanceof NodeList
				? (NodeList) getParentHandle() : null;
		if (list != null) {
			JobSupport job = list.getJob();
			if (job != null) do {
				if (job.isSupervisor()) return true;
				
				list = job.getParentHandle()
						instanceof NodeList
						? (NodeList) job.getParentHandle()
						: null;
				// The walk stops with false at the first job whose own parent handle is not a
				// NodeList.
				if (list == null) return false;
				
				job = list.getJob();
				if (job == null) break;
			} while (true);
		}
		return false;
	}
	
	@Override
	public boolean isSupervisor() {
		return supervisor;
	}
	
	@Override
	public boolean onCancelComplete() {
		return true;
	}
	
	@Override
	public boolean completeExceptionally(Throwable cause) {
		return makeCompleting(new CompletedExceptionally
				(cause, false, 2, null));
	}
	
}
