package unnamed

/** The app log under the name the login code uses. */
typealias DebugLog = AppLog
