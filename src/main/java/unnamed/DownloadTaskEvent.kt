package unnamed

/**
 * Download task event on EventBus: action 1 asks for a download (data: JSONObject with taskId,
 * packageName, appName, downloadUrl), 2 reports it downloaded and 3 installed (data: the task id).
 */
class DownloadTaskEvent(val action: Int, val data: Any? = null)
