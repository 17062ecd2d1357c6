/*
 * The current token lives in a static ThreadLocal, so each thread has its own; attach and detach
 * pair up on one thread, restoring in nesting order.
 */
package core;

/**
 * A token that can be the current one of a thread. attach makes it current and returns the token
 * it replaced; detach puts that one back.
 */
public class ResourceToken {

    private static final ThreadLocal<ResourceToken> CURRENT = new ThreadLocal<>();

    public ResourceToken attach() {
        ResourceToken previous = CURRENT.get();
        CURRENT.set(this);
        return previous;
    }

    public void detach(ResourceToken toRestore) {
        CURRENT.set(toRestore);
    }

}
