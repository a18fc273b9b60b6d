package tv.huan.cloud.manager

// 删除结果回调
data class CloudDeleteResult(
    val code: Int,
    val message: String? = null,
    val responseTime: Long? = 0L
)
