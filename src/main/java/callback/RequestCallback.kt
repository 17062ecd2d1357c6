package callback

/**
 * Told the outcome of a request.
 */
interface RequestCallback
