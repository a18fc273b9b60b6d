package tv.huan.xapk

/**
 * Data class, so equality and hashCode compare the code only.
 */
data class InstallStatus(val code: Int)
