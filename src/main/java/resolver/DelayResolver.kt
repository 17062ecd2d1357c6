/*
 * resolve only forwards to colorFor, so an implementer needs to override colorFor alone.
 */
package resolver

/**
 * Gives the label and colour a board row shows for its line or brand.
 */
interface DelayResolver {
    fun colorFor(lineId: String?): DelayInfo

    fun resolve(brand: String?): DelayInfo = colorFor(brand)
}
