package com.base.util

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.base.DeviceIdStore
import java.io.File

/**
 * <p>URI操作工具类</p>
 */
object UriUtils {
    /**
     * 获取包下的资源路径
     *
     * @param resPath 指定的资源路径
     * @return 资源文件完整路径
     */
    fun getResourceUri(resPath: String): Uri {
        return Uri.parse(
            "android.resource://" + DeviceIdStore.getAppContext().packageName + "/" + resPath
        )
    }

    /**
     * 获取App文件的路径
     *
     * @param file 文件
     * @return App文件的路径
     */
    fun getFileUri(file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val authority = DeviceIdStore.getContext().packageName + ".UtilCore.FileProvider"
            FileProvider.getUriForFile(
                DeviceIdStore.getContext(),
                authority,
                file
            )
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * 判断是否为网络地址
     *
     * @param uri 待判断的地址
     * @return 是否以 http:// 或 https:// 开头
     */
    fun isHttpUrl(uri: String?): Boolean {
        if (uri == null) {
            return false
        }
        return uri.startsWith("http://") || uri.startsWith("https://")
    }

}
