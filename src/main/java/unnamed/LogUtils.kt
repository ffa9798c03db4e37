package unnamed

/** The app log under the name the older screens use. */
typealias LogUtils = AppLog
