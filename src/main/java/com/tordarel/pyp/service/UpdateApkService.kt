package com.tordarel.pyp.service

/** The APK download service under the name the game screen uses. */
typealias UpdateApkService = com.tordarel.pyp.appupdate.AppUpdateService
