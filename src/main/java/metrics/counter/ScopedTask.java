package metrics.counter;

/**
 * Runnable that runs {@link #doWork()} with its token attached and restores the previously attached token afterwards.
 */
public abstract class ScopedTask implements Runnable {

    public final core.ResourceToken token;

    public ScopedTask(core.ResourceToken token) {
        this.token = token;
    }

    @Override
    public final void run() {
        // The previous token is kept so the finally block can restore it even if doWork throws.
        final core.ResourceToken originToken = token.attach();
        try {
            doWork();
        } finally {
            token.detach(originToken);
        }
    }

    public abstract void doWork();

}
