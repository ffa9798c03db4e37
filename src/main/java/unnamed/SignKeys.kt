/*
 * Holds the signing key; getKey returns the same constant on every call.
 */
package unnamed

/**
 * Key appended to the signed text of each request (RequestParams.buildSignedBody).
 */
object SignKeys {
    private const val SIGN_KEY = "YOUR_SIGN_KEY"

    fun getKey(): String = SIGN_KEY
}
