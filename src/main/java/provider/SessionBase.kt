package provider

/**
 * Base of the sessions that answer credential requests.
 */
abstract class SessionBase
