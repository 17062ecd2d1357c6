/*
 * Immutable holder of one parent job, created by JobSupport.attachParent.
 */
package coroutines;

/**
 * The handle a child job holds on its parent: getJob is the parent job.
 */
public final class NodeList {
	public final JobSupport job;
	
	public NodeList(JobSupport job) {
		this.job = job;
	}
	
	public JobSupport getJob() {
		return job;
	}
	
}
