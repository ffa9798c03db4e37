package unnamed

/** ResultCallback under the name the Kotlin screens use. */
typealias HttpCallback<T> = ResultCallback<T>
