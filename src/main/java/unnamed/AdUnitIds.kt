/*
 * Holds two ad position identifiers as compile-time string constants.
 */
package unnamed

object AdUnitIds {
    const val startAdPosition = "20024"
    const val bannerAdPosition = "20027"
}
