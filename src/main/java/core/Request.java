package core;

/**
 * A request that a Tracker is attached to.
 */
public interface Request {

}
