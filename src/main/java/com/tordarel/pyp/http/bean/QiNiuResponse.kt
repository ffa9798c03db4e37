/*
 * Holds the image host, upload token and file name returned for uploads.
 */
package com.tordarel.pyp.http.bean

class QiNiuResponse (
    val imgHost: String,
    val token: String,
    val fileName: String
)
