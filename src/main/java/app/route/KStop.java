/*
 * A read-only holder: each getter returns its field unchanged, and a field that was never set
 * reads as null.
 */
package app.route;

/**
 * One stop of a train found by the SOURCE_K train search: its name and its arrival and departure
 * times as the server gives them.
 */
public class KStop {
    private String name;
    private String arrival;
    private String departure;

    public String getName() {
        return name;
    }

    public String getArrival() {
        return arrival;
    }

    public String getDeparture() {
        return departure;
    }
}
