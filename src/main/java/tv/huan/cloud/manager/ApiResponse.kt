package tv.huan.cloud.manager

// 通用响应体
data class ApiResponse<T>(
    val code: Int,
    val message: String? = null,
    val responseTime: Long? = 0L,
    val data: T? = null
)
