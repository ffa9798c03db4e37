/*
 * A fun interface, so Kotlin callers can pass a lambda where HttpClient.post takes onError.
 */
package unnamed

/**
 * Receives one value, such as the error of a failed request.
 */
fun interface Consumer<T> {
    fun accept(t: T)
}
