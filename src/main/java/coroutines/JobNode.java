package coroutines;

/**
 * Base of the nodes a job keeps, such as AbstractJobWrapper.
 */
public abstract class JobNode {
	
}
