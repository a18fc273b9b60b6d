/*
 * Response envelope for getUploadId; the upload id sits in data, which may be null.
 */
package tv.huan.cloud.manager

data class CloudUploadInfo(val code: Int,
                           val message: String? = null,
                           val responseTime: Long? = 0,
                           val data: CloudUploadCode? = null
)
