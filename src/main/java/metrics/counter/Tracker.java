/*
 * Contract for setting capacity and threshold, registering a listener, attaching requests,
 * flushing and closing.
 */
package metrics.counter;

import core.Request;

public interface Tracker {

    void setCapacity(int capacity);

    void setThreshold(int threshold);

    void register(Listener listener);

    void attach(Request request);

    void flush();

    void close();

}
