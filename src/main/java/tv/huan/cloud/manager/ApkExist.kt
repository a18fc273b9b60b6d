package tv.huan.cloud.manager

// 校验是否已存在返回体
data class ApkExist(
    val exist: Boolean
)
