/*
 * A single write operation: add delta to a running count.
 */
package metrics.counter;

/**
 * A counter that values are added to.
 */
public interface Adder {

    void add(long delta);

}
