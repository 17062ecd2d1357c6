package app.route;

/**
 * How a Route is shown.
 */
public interface RouteStyle {
}
