/*
 * Declares an empty final class that cannot be subclassed and has no members.
 */
package com.jalrevio.runtime.utils;

public final class UtilsHolder {
}
