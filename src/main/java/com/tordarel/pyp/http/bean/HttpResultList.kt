/*
 * Response wrapper for paged lists, with paging fields added to IHttpResult.
 */
package com.tordarel.pyp.http.bean

open class HttpResultList<T>(
    override val data: T,
    override var code: Int,
    override var costTime: Int,
    override var message: String
) : IHttpResult<T> {
    /**
     * All paging fields start at zero, false or null until they are filled.
     */
    var currPage = 0
    var pageSize = 0
    var hasNext = false
    var total = 0
    var contentId: String? = null
}
