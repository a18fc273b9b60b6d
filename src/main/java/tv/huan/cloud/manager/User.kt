/*
 * Request and response body for the test endpoint of ICloudUpload.
 */
package tv.huan.cloud.manager

data class User(
    val id: Long,
    val name: String,
    val age: Int,
    val sex: Int
)
