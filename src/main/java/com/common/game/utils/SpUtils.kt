package com.common.game.utils

/** The launcher's name for the app's preferences. */
typealias SpUtils = com.tordarel.pyp.utils.PreferenceUtils
