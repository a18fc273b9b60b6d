/*
 * Holds a compile-time debug flag, currently set to false.
 */
package com.jalrevio.runtime.helper

object HelperConfig {

    //是否调试
    const val isDebug: Boolean = false

}
