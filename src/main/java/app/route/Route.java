/*
 * Describes a named, styled route with numbered stops, legs and passed-stop checks.
 */
package app.route;

public interface Route {

	String getName();

	RouteStyle getStyle();

	int getStopCount();

	String getStopName(int stopNum);

	Route getLeg(int legNum);

	boolean isStopPassed(int stopNum);
}
