package metrics.counter;

/**
 * Registered with a Tracker to hear from it.
 */
public interface Listener {

}
