/*
 * The constructor is private and this is not a data class, so Default is compared by identity.
 */
package style

/**
 * How text is laid out while it moves; [Default] is the only motion there is.
 */
class TextMotion private constructor() {
    companion object {
        val Default = TextMotion()
    }
}
