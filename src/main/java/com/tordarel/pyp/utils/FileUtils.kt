/*
 * Builds the download path for a version's APK and creates its folder along the way.
 */
package com.tordarel.pyp.utils

import android.os.Environment
import com.tordarel.pyp.AppContext
import java.io.File

object FileUtils {
    /**
     * Where the APK of a version is downloaded: Download/<package name>/<version name>.apk.
     */
    fun getApkFilePath(versionName: String): String {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppContext.instance.packageName)
        // Creates missing parent folders on every call and leaves an existing folder as it is.
        dir.mkdirs()
        return File(dir, "$versionName.apk").absolutePath
    }
}
