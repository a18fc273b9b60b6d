/*
 * Final class that declares no members.
 */
package tv.huan.cloud.manager;

public final class ManagerUtils {
}
