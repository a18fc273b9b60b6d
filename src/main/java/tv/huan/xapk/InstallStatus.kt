package tv.huan.xapk

/** The session installed every APK. */
const val INSTALL_SUCCESS = 1

/** The session failed or was declined, or its APKs could not be written to it. */
const val INSTALL_FAILED = 2

/**
 * Data class, so equality and hashCode compare the code only.
 */
data class InstallStatus(val code: Int)
