/*
 * Must be subclassed with a concrete T, since HttpClient reads T through reflection.
 */
package unnamed

/**
 * Receives a parsed HTTP answer on the main thread. T, read from the subclass's type argument,
 * is the type the answer is parsed into.
 */
abstract class ResultCallback<T> {
    abstract fun onSuccess(data: T)
}
