/*
 * Abstract JobNode subtype that adds no members of its own.
 */
package coroutines;

public abstract class AbstractJobWrapper
		extends JobNode {
	
}
