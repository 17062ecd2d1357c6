package app.keys

/**
 * The key a value is kept under.
 */
interface Key
