package com.common.game.utils

/** The start-up code's name for the app's preferences. */
typealias AppPrefs = com.tordarel.pyp.utils.PreferenceUtils
