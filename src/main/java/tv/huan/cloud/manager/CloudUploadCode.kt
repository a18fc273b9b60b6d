/*
 * Holds the cloud upload id carried inside a CloudUploadInfo response.
 */
package tv.huan.cloud.manager

data class CloudUploadCode(val uploadId: String? = null)
